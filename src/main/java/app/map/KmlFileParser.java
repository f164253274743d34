/*
 * Draws a route read from an XML resource as dashed polylines on a Google map, then recolors or
 * hides them; the same class also tracks touch pointers for Compose input and walks a chain of
 * time-zone periods, and each constructor prepares the untyped fields for one of these roles. In
 * the map role the constructor opens the resource and records its first event, and render, working
 * on the static current instance, is called repeatedly and resumes parsing where it stopped,
 * turning each coordinates block into a polyline through parseCoordinates and addPolygon. Once the
 * document ends the parser is closed and set to null, and only then does setColor act; before that
 * it only logs. The pointer role keeps pointer-id maps across convertTouchEvent calls, and the
 * time-zone role caches lazily computed values per node and hands later instants to the next node.
 */
package app.map;

import app.dialog.AppLog;

import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.SparseLongArray;
import android.view.MotionEvent;

import androidx.compose.ui.platform.AndroidComposeView;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.R;
import app.binder.RemoteTransport;
import app.delegate.PolylineDelegateProxy;
import app.remote.RemoteRuntimeException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.joda.time.DateTimeZone;

import i2.u_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class KmlFileParser {
    /**
     * Holds the drawn polylines in the map role, the per-pointer records rebuilt on each touch
     * event in the pointer role, or the DateTimeZone being queried in the time-zone role; the cast
     * at each use must match the constructor that filled it.
     */
    public final Serializable polygons;
    /**
     * The XmlResourceParser while the route is still being read and null after it ends or fails; a
     * SparseBooleanArray of flagged pointer ids in the pointer role; the cached name key String in
     * the time-zone role.
     */
    public Object parser;
    /**
     * Construction time in the map role, used for the total duration render logs; the next pointer
     * sequence id in the pointer role; the start instant of this period in the time-zone role,
     * compared with the argument of getLabel, getColor and getLevel.
     */
    public long sequence;
    /**
     * Polyline color in the map role, last single-pointer tool type in the pointer role, or the
     * cached offset in the time-zone role, where Integer.MIN_VALUE means not yet computed.
     */
    public int color;
    /**
     * Current XmlPullParser event in the map role, which render continues from; last input source
     * in the pointer role; cached standard offset in the time-zone role, again Integer.MIN_VALUE
     * until computed.
     */
    public int eventType;
    /**
     * Dash pattern list in the map role, set to null when render finishes; pointer id to sequence
     * id map in the pointer role; next node of the chain in the time-zone role, or null for the
     * last one.
     */
    public Object pointerIds;

    /**
     * Instance render works on; while it is null render does nothing. setColor's log line also
     * reads its polyline count.
     */
    public static KmlFileParser current = null;

    /**
     * Time-zone node: color and eventType start at Integer.MIN_VALUE so the first getColor or
     * getLevel computes and caches them, and parser and pointerIds start null, so getLabel
     * computes the name key and no next node is consulted.
     */
    public KmlFileParser(final DateTimeZone provider, final long sequence)
    {
        this.color = Integer.MIN_VALUE;
        this.eventType = Integer.MIN_VALUE;
        this.sequence = sequence;
        this.polygons = provider;
    }

    /**
     * Pointer-tracking instance: color and eventType start at -1, which no Android tool type
     * equals, so the first single-pointer event in convertTouchEvent clears both maps and records
     * its tool type and source.
     */
    public KmlFileParser()
    {
        this.polygons = new ArrayList();
        this.color = -1;
        this.eventType = -1;
        this.pointerIds = new SparseLongArray();
        this.parser = new SparseBooleanArray();
    }

    /**
     * Map role: every field gets a defined value first, so an exception part way through leaves a
     * usable object; the catch only logs, so a failed getXml leaves parser null and render then
     * returns early.
     */
    public  KmlFileParser(final int color, final AirQualityActivityMap map)
    {
        this.polygons = new ArrayList();
        this.sequence = 0L;
        this.color = -1;
        this.eventType = 0;
        this.parser = null;
        this.pointerIds = null;
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            this.sequence = currentTimeMillis;
            this.color = color;
            // Dash lengths scale with screen density: density 2.0 gives n = 6, density 0.25 gives
            // 0, which the clamp below raises to 1, and missing metrics give 3.
            final DisplayMetrics displayMetrics = map.getResources().getDisplayMetrics();
            final int n;
            if (displayMetrics == null) {
                n = 3;
            }
            else {
                n = (int)(displayMetrics.density * 3.0f);
            }
            final ArrayList patternItems = new ArrayList();
            this.pointerIds = patternItems;
            // Two items of length n, differing only in their second argument, make the pattern
            // list that addPolygon applies to every polyline.
            patternItems.add(new PatternItem((float)((n < 1) ? 1 : n), 0));
            ((ArrayList)this.pointerIds).add(new PatternItem((float)((n < 1) ? 1 : n), 1));
            this.parser = map.getResources().getXml(R.xml.route);
            int eventType;
            // A freshly opened parser reports START_DOCUMENT (0), so render starts at the top; a
            // null parser also yields 0, but render returns early in that case.
            if (this.parser != null) {
                eventType = ((XmlPullParser)this.parser).getEventType();
            }
            else {
                eventType = 0;
            }
            this.eventType = eventType;
            final String s = "KMLFile";
            String string;
            final StringBuilder sb = new StringBuilder();
            final String s2 = "KMLFile duration=";
            sb.append(s2);
            // This duration covers only opening the resource; render logs the total measured from
            // sequence.
            final long duration = System.currentTimeMillis() - currentTimeMillis;
            string = String.valueOf(duration);
            sb.append(string);
            final String s3 = sb.toString();
            AppLog.trace(s, s3);

        }
        catch (final Throwable exception) {
            AppLog.traceError("KMLFile", "KMLFile", exception);
        }
    }

    /**
     * Advances the shared parse step by step, keeping progress in current.eventType so each call
     * continues where the last stopped. TEXT events (4) are appended to builder, while
     * START_DOCUMENT (0), START_TAG (2) and any end tag other than coordinates clear it, so at a
     * closing coordinates tag builder holds just that element's text. At END_DOCUMENT (1) the loop
     * ends and the finishing steps run once, since parser is then null and later calls stop at the
     * first check.
     */
    public static void render(final GoogleMap googleMap)
    {
        final KmlFileParser currentKMLFile = KmlFileParser.current;
        if (currentKMLFile == null) {
            return;
        }
        try {
            // Both the parser and the pattern are set to null when loading finishes, so this check
            // turns every call after completion into a no-op.
            if ((XmlResourceParser) currentKMLFile.parser == null
                    || (ArrayList) currentKMLFile.pointerIds == null
                    || googleMap == null) {
                return;
            }

            final long startTime = System.currentTimeMillis();
            StringBuilder builder = new StringBuilder();
            while (true) {
                final int type = currentKMLFile.eventType;
                if (type == 1) {
                    break;
                }
                if (type == 0) {
                    builder.setLength(0);
                }
                else if (type == 2) {
                    builder.setLength(0);
                }
                else if (type == 3) {
                    final String name = ((XmlResourceParser) currentKMLFile.parser).getName();
                    if (name != null && name.compareTo("coordinates") == 0) {
                        if (builder.length() > 0) {
                            // An empty coordinates block is skipped; current is the same object as
                            // currentKMLFile here.
                            KmlFileParser.current.parseCoordinates(builder.toString(), googleMap, (ArrayList)currentKMLFile.pointerIds, currentKMLFile.color);
                        }

                        builder.setLength(0);
                        // The parser is advanced before the time check, so the next call starts
                        // after this end tag instead of drawing the block a second time.
                        currentKMLFile.eventType = ((XmlResourceParser) currentKMLFile.parser).next();
                        // Parse for at most 20 ms per call; the next call resumes here
                        if (System.currentTimeMillis() - startTime > 20L) {
                            return;
                        }
                        continue;
                    }
                    builder.setLength(0);
                }
                else if (type == 4) {
                    final String text = ((XmlResourceParser) currentKMLFile.parser).getText();
                    if (text != null) {
                        builder.append(text);
                    }
                }
                currentKMLFile.eventType = ((XmlResourceParser) currentKMLFile.parser).next();
            }

            ((XmlResourceParser) currentKMLFile.parser).close();
            // Must happen before the setColor call below, which refuses to act while parser is
            // non-null.
            currentKMLFile.parser = null;
            final KmlFileParser target = KmlFileParser.current;
            final ArrayList pattern = (ArrayList) currentKMLFile.pointerIds;
            final int color = currentKMLFile.color;
            try {
                // After the file, one fixed two-point segment is drawn with the same pattern and
                // color; a failure here is logged without stopping the remaining finishing steps.
                final PolylineOptions options = new PolylineOptions();
                final List points = options.points;
                final LatLng first = new LatLng(69.632062, -141.019801);
                Preconditions.checkNotNull(points, "point must not be null.");
                points.add(first);
                final LatLng second = new LatLng(60.300639, -141.044217);
                Preconditions.checkNotNull(points, "point must not be null.");
                points.add(second);
                target.addPolygon(options, googleMap, pattern, color);
            }
            catch (final Throwable exception) {
                AppLog.traceError("KMLFile", "KMLFile addPoligon A", exception);
            }
            currentKMLFile.pointerIds = null;
            final long endTime = System.currentTimeMillis();
            final String s = "KMLFile";
            final StringBuilder sb3 = new StringBuilder();
            sb3.append("KMLFile render end");
            final int size = ((ArrayList)KmlFileParser.current.polygons).size();
            final String s7 = String.valueOf(size);
            sb3.append(s7);
            final String s8 = " duration create=";
            sb3.append(s8);
            // Total time since construction, because sequence holds the construction time in this
            // role.
            final long d1 = endTime - currentKMLFile.sequence;
            final String s9 = String.valueOf(d1);
            sb3.append(s9);
            final String s10 = sb3.toString();
            AppLog.trace(s, s10);
            // skipIfSame = false forces the color to be applied even if it equals the stored value.
            KmlFileParser.current.setColor(currentKMLFile.color, false);
        }
        catch (final Throwable exception) {
            // On any failure the parser is closed and set to null, so loading is abandoned rather
            // than resumed, and setColor can then act on the polylines drawn so far.
            AppLog.traceError("KMLFile", "KMLFile render", exception);
            if (currentKMLFile.parser != null) ((XmlResourceParser) currentKMLFile.parser).close();
            currentKMLFile.parser = null;
        }
    }

    /**
     * Scans the text once, building numbers by hand: a '-' anywhere in a number makes it negative,
     * a '.' moves the digits so far into integerPart, and any other character ends a number if a
     * digit, sign or dot was seen. For "-1.5,2 ": '-' sets sign -1, '1' gives number 1, '.' stores
     * integerPart 1, '5' gives number 5 and divisor 10, ',' emits (5/10 + 1) * -1 = -1.5, then '2'
     * and ' ' emit 2, giving [-1.5, 2] and one point at longitude -1.5, latitude 2.
     */
    public void parseCoordinates(String coordinatesText, GoogleMap googleMap, ArrayList pattern, int color) {
        try {
            if (coordinatesText != null && googleMap != null && coordinatesText.length() > 0) {
                ArrayList values = null;
                if (coordinatesText.length() > 0) {
                    final int textLength = coordinatesText.length();
                    // Numbers are built from digits; a '.' splits integer and fraction part
                    int isInteger = 1;
                    int sign = 1;
                    int number = 0;
                    int hasDigits = 0;
                    // Only read for numbers containing a '.', where it was reset to 1 at the dot
                    // and then multiplied by 10 for each fraction digit.
                    int divisor = 0;
                    int complete = 0;
                    int integerPart = 0;
                    for (int i = 0; i < textLength; i++) {
                        switch (coordinatesText.charAt(i)) {
                            case '-':
                                sign = -1;
                                hasDigits = 1;
                                break;
                            case '.':
                                hasDigits = 1;
                                divisor = 1;
                                isInteger = 0;
                                integerPart = number;
                                number = 0;
                                break;
                            case '0':
                                number *= 10;
                                divisor *= 10;
                                hasDigits = 1;
                                break;
                            case '1':
                                divisor *= 10;
                                number = number * 10 + 1;
                                hasDigits = 1;
                                break;
                            case '2':
                                divisor *= 10;
                                number = number * 10 + 2;
                                hasDigits = 1;
                                break;
                            case '3':
                                divisor *= 10;
                                number = number * 10 + 3;
                                hasDigits = 1;
                                break;
                            case '4':
                                divisor *= 10;
                                number = number * 10 + 4;
                                hasDigits = 1;
                                break;
                            case '5':
                                divisor *= 10;
                                number = number * 10 + 5;
                                hasDigits = 1;
                                break;
                            case '6':
                                divisor *= 10;
                                number = number * 10 + 6;
                                hasDigits = 1;
                                break;
                            case '7':
                                divisor *= 10;
                                number = number * 10 + 7;
                                hasDigits = 1;
                                break;
                            case '8':
                                divisor *= 10;
                                number = number * 10 + 8;
                                hasDigits = 1;
                                break;
                            case '9':
                                divisor *= 10;
                                number = number * 10 + 9;
                                hasDigits = 1;
                                break;
                            default:
                                complete = hasDigits;
                                break;
                        }
                        // The last character also ends a number, so text without a trailing
                        // separator still yields its final value.
                        if (i == textLength - 1) {
                            complete = hasDigits;
                        }
                        if (complete != 0) {
                            if (values == null) {
                                values = new ArrayList<>();
                            }
                            float value = number;
                            if (isInteger == 0) {
                                // The sign is applied after the parts are joined, so "-1.5" gives
                                // -(0.5 + 1) rather than -1 + 0.5.
                                value = value / divisor + integerPart;
                            }
                            values.add(Float.valueOf(value * sign));
                            divisor = 1;
                            isInteger = 1;
                            sign = 1;
                            number = 0;
                            hasDigits = 0;
                            complete = 0;
                            integerPart = 0;
                        }
                    }
                }

                if (values != null) {
                    final int size = values.size();
                    // Only an even count of at least two values is drawn; an odd count draws
                    // nothing for this block.
                    if (size % 2 != 1 && size >= 2) {
                        PolylineOptions options = new PolylineOptions();
                        // Points start from the first pair; pairs with latitude outside ±90 or
                        // longitude outside ±360 are skipped.
                        for (int index = 0; index < size - 1; index += 2) {
                            // Values come as longitude then latitude, while LatLng takes latitude
                            // first.
                            final Float longitude = (Float) values.get(index);
                            final Float latitude = (Float) values.get(index + 1);
                            if (!(latitude < -90.0F) && !(latitude > 90.0F) && !(longitude < -360.0F) && !(longitude > 360.0F)) {
                                final LatLng point = new LatLng(latitude.floatValue(), longitude.floatValue());
                                final List points = options.points;
                                Preconditions.checkNotNull(points, "point must not be null.");
                                points.add(point);
                            }
                        }
                        // The block becomes one polyline even when every pair was filtered out.
                        this.addPolygon(options, googleMap, pattern, color);
                        return;
                    }
                }
            }
        }
        catch (Throwable ex) {
            AppLog.traceError("KMLFile", "KMLFile addPoligon A", ex);
        }
    }

    /**
     * Applies width 1, the dash pattern when one is given, and the color, then adds the polyline
     * to the map and keeps it in polygons so setColor can recolor or hide it later. Returns false
     * when the map is null or adding throws, and nothing is stored then.
     */
    public boolean addPolygon(final PolylineOptions options, final GoogleMap googleMap, final List list, final int n) {
        if (googleMap == null) {
            return false;
        }
        try {
            options.width = 1.0F;
            if (list != null) {
                options.pattern = list;
            }
            options.color = n;
            ((ArrayList)this.polygons).add(googleMap.addPolyline(options));
            return true;
        }
        catch (final Throwable exception) {
            AppLog.traceError("KMLFile", "KMLFile addPoligon B", exception);
            return false;
        }
    }

    /**
     * Turns an Android MotionEvent into a list of per-pointer records, giving each Android pointer
     * id a sequence id that stays the same from its down to its up. ACTION_CANCEL (3) and
     * ACTION_OUTSIDE (4) clear all tracking and return null.
     */
    public u_2 convertTouchEvent(final MotionEvent motionEvent, final AndroidComposeView androidComposeView) {
        ArrayList lastMotionEvent = (ArrayList)this.polygons;
        SparseLongArray motionEventAdded = (SparseLongArray)this.pointerIds;
        SparseBooleanArray isInBounds = (SparseBooleanArray)this.parser;
        final int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 3 && actionMasked != 4) {
            // With a single pointer, a change of tool type or input source, such as moving from
            // finger to mouse, starts tracking afresh.
            if (motionEvent.getPointerCount() == 1 && (motionEvent.getToolType(0) != this.color || motionEvent.getSource() != this.eventType)) {
                this.color = motionEvent.getToolType(0);
                this.eventType = motionEvent.getSource();
                isInBounds.clear();
                motionEventAdded.clear();
            }
            final int action = motionEvent.getActionMasked();
            // ACTION_DOWN (0) and ACTION_POINTER_DOWN (5) give the pointer a new sequence id
            // unless it is already tracked; mouse pointers (tool type 3) are also flagged.
            if (action == 0 || action == 5) {
                int actionIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(actionIndex);
                if (motionEventAdded.indexOfKey(pointerId) < 0) {
                    motionEventAdded.put(pointerId, this.sequence++);
                    if (motionEvent.getToolType(actionIndex) == 3) {
                        isInBounds.put(pointerId, true);
                    }
                }

            }
            else if (action == 9) {
                // ACTION_HOVER_ENTER (9) tracks the hovering pointer the same way.
                int pointerId = motionEvent.getPointerId(0);
                if (motionEventAdded.indexOfKey(pointerId) < 0) {
                    motionEventAdded.put(pointerId, this.sequence++);
                }
            }
            // Hover move (7), enter (9) and exit (10) flag the pointer; ACTION_SCROLL is 8.
            final boolean isHover = actionMasked == 9 || actionMasked == 7 || actionMasked == 10;
            final boolean isScroll = actionMasked == 8;
            if (isHover) {
                isInBounds.put(motionEvent.getPointerId(motionEvent.getActionIndex()), true);
            }
            final int upIndex;
            // ACTION_UP (1) lifts the only pointer, at index 0, and ACTION_POINTER_UP (6) lifts
            // the one at the action index; that pointer is reported as not pressed.
            if (actionMasked == 1) {
                upIndex = 0;
            } else if (actionMasked == 6) {
                upIndex = motionEvent.getActionIndex();
            } else {
                upIndex = -1;
            }

            lastMotionEvent.clear();
            final int pointerCount = motionEvent.getPointerCount();
            for (int index = 0; index < pointerCount; index++) {
                // Example: ACTION_POINTER_UP at index 1 with two pointers reports pointer 0
                // pressed and pointer 1 not; hover events report none pressed, and a scroll counts
                // as pressed only while a button is held.
                final boolean pressed = !isHover && index != upIndex && (!isScroll || motionEvent.getButtonState() != 0);
                final int pointerId = motionEvent.getPointerId(index);
                final int keyIndex = motionEventAdded.indexOfKey(pointerId);
                final long id;
                if (keyIndex >= 0) {
                    id = motionEventAdded.valueAt(keyIndex);
                } else {
                    // A pointer with no entry yet, such as one first seen in a move event, gets
                    // the next sequence id here.
                    id = this.sequence;
                    this.sequence = id + 1L;
                    motionEventAdded.put(pointerId, id);
                }
                final float pressure = motionEvent.getPressure(index);
                long position = D3.g_2.a(motionEvent.getX(index), motionEvent.getY(index));
                final float x = Float.intBitsToFloat((int) (position >> 32));
                final float y = Float.intBitsToFloat((int) (position & 0xffffffffL));
                // Keeps the event-local coordinates, x in the high 32 bits and y in the low,
                // before position is replaced for index 0 and on API 29 and later.
                final long originalPosition = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xffffffffL;
                final long screenPosition;
                // The first pointer takes its screen coordinates from getRawX and getRawY; other
                // pointers use a per-index helper on API 29 and later, and before that derive the
                // screen position from the local one.
                if (index == 0) {
                    screenPosition = D3.g_2.a(motionEvent.getRawX(), motionEvent.getRawY());
                    position = androidComposeView.A(screenPosition);
                } else if (Build.VERSION.SDK_INT >= 29) {
                    screenPosition = V.b_2.a.a(motionEvent, index);
                    position = androidComposeView.A(screenPosition);
                } else {
                    screenPosition = androidComposeView.o(position);
                }
                final int toolType = motionEvent.getToolType(index);
                final int type;
                // Tool types map as finger 1 to 1, stylus 2 to 3, mouse 3 to 2, eraser 4 to 4, and
                // anything else to 0.
                if (toolType == 1) {
                    type = 1;
                } else if (toolType == 2) {
                    type = 3;
                } else if (toolType == 3) {
                    type = 2;
                } else if (toolType == 4) {
                    type = 4;
                } else {
                    type = 0;
                }

                final ArrayList historical = new ArrayList<>(motionEvent.getHistorySize());
                final int historySize = motionEvent.getHistorySize();
                for (int k = 0; k < historySize; ++k) {
                    final float historicalX = motionEvent.getHistoricalX(index, k);
                    final float historicalY = motionEvent.getHistoricalY(index, k);
                    // Historical samples with NaN or infinite coordinates are dropped.
                    if (!Float.isInfinite(historicalX) && !Float.isNaN(historicalX) && !Float.isInfinite(historicalY) && !Float.isNaN(historicalY)) {
                        final long historicalPosition = D3.g_2.a(historicalX, historicalY);
                        final long historicalTime = motionEvent.getHistoricalEventTime(k);
                        historical.add(new V.a_2(historicalTime, historicalPosition, historicalPosition));
                    }
                }
                // For ACTION_SCROLL the pair is AXIS_HSCROLL (10) and the negated AXIS_VSCROLL
                // (9); adding 0.0f turns a negated zero into positive zero.
                final long scroll = motionEvent.getActionMasked() == 8
                        ? D3.g_2.a(motionEvent.getAxisValue(10), -motionEvent.getAxisValue(9) + 0.0f)
                        : 0L;
                final boolean get = isInBounds.get(motionEvent.getPointerId(index), false);
                final long eventTime = motionEvent.getEventTime();
                lastMotionEvent.add(
                        new V.j_2(id, eventTime,
                                screenPosition, position, pressed, pressure, type, get, historical, scroll, originalPosition)
                );
            }

            final int endAction = motionEvent.getActionMasked();
            // On an up, the lifted pointer's entry is dropped unless it is flagged, so a later
            // down with the same Android id gets a new sequence id, while flagged pointers such as
            // a mouse keep theirs for the following hover events.
            if (endAction == 1 || endAction == 6) {
                final int upPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                if (!isInBounds.get(upPointerId, false)) {
                    motionEventAdded.delete(upPointerId);
                    isInBounds.delete(upPointerId);
                }
            }

            // Forget pointers that are no longer part of the event
            if (motionEventAdded.size() > motionEvent.getPointerCount()) {
                // Walking backwards lets removeAt delete entries without shifting those not yet
                // visited; a tracked id matching no pointer of this event is removed from both
                // maps.
                for (int trackedIndex = motionEventAdded.size() - 1; -1 < trackedIndex; --trackedIndex) {
                    int trackedId = motionEventAdded.keyAt(trackedIndex);
                    for (int pointerIndex = 0; pointerIndex < motionEvent.getPointerCount(); ++pointerIndex) {
                        if (motionEvent.getPointerId(pointerIndex) == trackedId) {
                            break;
                        }
                        if (pointerIndex == motionEvent.getPointerCount() - 1) {
                            motionEventAdded.removeAt(trackedIndex);
                            isInBounds.delete(trackedId);
                        }
                    }
                }
            }

            motionEvent.getEventTime();
            return new u_2(7, lastMotionEvent, motionEvent);

        } else {
            motionEventAdded.clear();
            isInBounds.clear();
            return null;
        }

    }

    /**
     * Returns the name key for instant n: when a next node exists and n is at or after its start,
     * the call passes down the chain, so with nodes starting at 100 and 200, getLabel(250) on the
     * first is answered by the second. Otherwise the key for this node's start is computed once
     * and cached in parser.
     */
    public String getLabel(final long n) {
        final KmlFileParser current = (KmlFileParser)this.pointerIds;
        if (current != null && n >= current.sequence) {
            return current.getLabel(n);
        }
        if ((String)this.parser == null) {
            this.parser = ((DateTimeZone)this.polygons).getNameKey(this.sequence);
        }
        return (String)this.parser;
    }

    /**
     * Same chain walk as getLabel, caching getOffset at this node's start in color.
     */
    public int getColor(final long n) {
        final KmlFileParser current = (KmlFileParser)this.pointerIds;
        if (current != null && n >= current.sequence) {
            return current.getColor(n);
        }
        if (this.color == Integer.MIN_VALUE) {
            this.color = ((DateTimeZone)this.polygons).getOffset(this.sequence);
        }
        return this.color;
    }

    /**
     * Same chain walk, caching getStandardOffset at this node's start in eventType.
     */
    public int getLevel(final long n) {
        final KmlFileParser current = (KmlFileParser)this.pointerIds;
        if (current != null && n >= current.sequence) {
            return current.getLevel(n);
        }
        if (this.eventType == Integer.MIN_VALUE) {
            this.eventType = ((DateTimeZone)this.polygons).getStandardOffset(this.sequence);
        }
        return this.eventType;
    }

    /**
     * Recolors every stored polyline: a non-zero color is sent through the polyline's delegate and
     * the line is shown, while color 0 hides every line. While the route is still loading the call
     * only logs and leaves color unchanged, so render's final call applies the stored color.
     */
    public void setColor(final int color, final boolean skipIfSame) {
        // With skipIfSame = true, an unchanged color is skipped; with false, it is always reapplied.
        if (this.color == color && skipIfSame) {
            return;
        }
        if ((XmlResourceParser)this.parser != null) {
            AppLog.trace("KMLFile", "KMLFile setColor no: mParser != null");
            return;
        }
        // Stored before the loop, so a failure part way through still leaves the new color
        // recorded.
        this.color = color;
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            for (final Object o : (ArrayList)this.polygons) {
                final Polyline polygon = (Polyline) o;
                if (color != 0) {
                    try {
                        // Lets the compiler accept the RemoteException handler below
                        if (false) {
                            throw (RemoteException) null;
                        }
                        final RemoteTransport proxy = (PolylineDelegateProxy) polygon.delegate;
                        final Parcel parcel = proxy.obtainParcel();
                        parcel.writeInt(color);
                        // The color goes into a parcel sent as transaction code 7 on the delegate;
                        // a RemoteException becomes a RemoteRuntimeException, which the outer
                        // catch logs, ending the loop for the remaining lines.
                        proxy.transact(7, parcel);
                    } catch (final RemoteException e) {
                        throw new RemoteRuntimeException(e);
                    }
                    polygon.setVisible(true);
                }
                else {
                    polygon.setVisible(false);
                }
            }
            final long currentTimeMillis2 = System.currentTimeMillis();
            final String s = "KMLFile";

            final StringBuilder sb = new StringBuilder();
            final String s2 = "KMLFile setColor to:";
            sb.append(s2);
            final String hexString = Integer.toHexString(color);
            sb.append(hexString);
            final String s3 = " size=";
            sb.append(s3);
            // The logged size is that of current, which may differ from this instance.
            final int size = ((ArrayList)KmlFileParser.current.polygons).size();

            String value;
            sb.append(value = String.valueOf(size));
            final String s4 = " duration =";
            sb.append(s4);
            sb.append(value = String.valueOf(currentTimeMillis2 - currentTimeMillis));
            final String s5 = sb.toString();
            AppLog.trace(s, s5);
        }
        catch (final Throwable exception) {
            AppLog.traceError("KMLFile", "KMLFile setColor", exception);
        }
    }
}
