/*
 * Callback that reads an XML response through a pull parser and also receives its raw text.
 */
package app.dialog;

import org.xmlpull.v1.XmlPullParser;

public interface XmlResponseHandler {
    boolean handleXml(XmlPullParser xpp, String xml);

}
