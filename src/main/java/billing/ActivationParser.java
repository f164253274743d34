/*
 * Reads the server's activation XML and persists the MarketAllow flag. handleXml walks the pull
 * parser event by event and remembers whether the current element is MarketAllow. On the first
 * text inside it equal to "1" or "0", it writes that value to BsvStorage under "ActivationServer"
 * and returns true. Any other document is still answered with true after a trace, while a null
 * parser or a parse exception yields false.
 */
package billing;

import app.dialog.AppLog;
import app.dialog.BsvStorage;
import app.dialog.XmlResponseHandler;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import server.ServerActivation;

public final class ActivationParser implements XmlResponseHandler {
    public final ServerActivation owner;

    public ActivationParser(ServerActivation owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleXml(XmlPullParser parser, String error) {
        final ServerActivation owner = this.owner;
        // A null parser is treated as an empty response and reported as failure, so no stored
        // value changes.
        if (parser == null) {
            AppLog.traceError(AppLog.identify(owner, "RuStoreBilling.ServerActivation"), "parse empty xml", null);
            return false;
        }
        try {
            int eventType = parser.getEventType();
            String name;
            boolean isMarketAllow = false;
            boolean setActivation = false;
            String value;
            boolean skipProcessing;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // The flag follows only the latest start tag, so text of an element nested
                        // inside MarketAllow is not read as the flag.
                        isMarketAllow = TextUtils.equals("MarketAllow", name);
                        break;
                    case XmlPullParser.END_TAG:
                        // Any closing tag ends the MarketAllow scope; e.g. for
                        // <MarketAllow>1</MarketAllow> only the text "1" is examined.
                        isMarketAllow = false;
                        break;
                    case XmlPullParser.TEXT:
                        if (isMarketAllow) {
                            value = parser.getText();
                            // Handle activation status (1 = active, 0 = inactive)
                            if (TextUtils.equals("1", value)) {
                                BsvStorage storage = BsvStorage.getInstance(null);
                                // The cached field is compared first so the persistent putInt runs
                                // only when the stored value actually changes.
                                if (storage.activationServerCache != 1) {
                                    storage.activationServerCache = 1;
                                    storage.putInt("ActivationServer", 1);
                                }
                                setActivation = true;
                                skipProcessing = true;
                            } else if (TextUtils.equals("0", value)) {
                                BsvStorage storage = BsvStorage.getInstance(null);
                                if (storage.activationServerCache != 0) {
                                    storage.activationServerCache = 0;
                                    storage.putInt("ActivationServer", 0);
                                }
                                setActivation = false;
                                skipProcessing = true;
                            } else {
                                // Text other than "1" or "0", such as whitespace, leaves storage
                                // untouched and scanning continues with the next event.
                                skipProcessing = false;
                            }
                            if (skipProcessing) {
                                final boolean setActivation2 = setActivation;
                                AppLog.trace(AppLog.identify(owner, "RuStoreBilling.ServerActivation"), "parse setActivationServer " + setActivation2);
                                // Parsing stops at the first recognised value; any later
                                // MarketAllow elements are ignored.
                                return true;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Reached when no MarketAllow text held "1" or "0"; it still returns true and leaves
            // the stored value as it was.
            AppLog.trace(AppLog.identify(owner, "RuStoreBilling.ServerActivation"), "parse not setPurchased");
            return true;
        } catch (Throwable e) {
            // The error argument is used only here, truncated to 15000 characters, as context for
            // the failure trace.
            AppLog.traceError(AppLog.identify(owner, "RuStoreBilling.ServerActivation"), "parse failed: " + AppLog.truncate(15000, error), e );
        }
        return false;
    }
}
