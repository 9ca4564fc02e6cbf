/*
 * Builds and caches the icons for transit stations and lines, and offers a few station helpers:
 * sorting by name, mapping a month to a period, and a localized transport-type label. Bitmaps for
 * line stations and plain lines go through one shared LruCache. getLineStationIcon and getLineIcon
 * first look up a key built from the line name. On a miss they decode a drawable resource, or draw
 * a bus number onto a template, and then pass the result to addBitmapToMemoryCache. Both
 * getBusIcon overloads render text with a Paint and a Rect held in static fields that every call
 * reuses. Bike and auto stations get fixed drawables that bypass the cache.
 */
package com.calvatra.openparis.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationUtils {

    /**
     * Guards only the check-then-put in addBitmapToMemoryCache, so that two callers storing the
     * same key cannot both insert. Reads through getBitmapFromMemoryCache do not take this lock.
     */
    private static final Object cacheLock = new Object();
    /**
     * Holds line-station and plain-line icons, keyed by line name plus "_" and either a direction
     * number or "NO_DIRECTION". The capacity comes from getCacheMaxSize when the class
     * initializes. It is measured in kilobytes, the same unit sizeOf reports, so the least
     * recently used bitmaps are evicted once their combined size passes that budget.
     */
    private static LruCache<String, Bitmap> cachedStationBitmaps = new LruCache<String, Bitmap>(getCacheMaxSize()) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Converts the bitmap's byte size to whole kilobytes, rounding down. A bitmap under
            // 1024 bytes would count as 0, so it is counted as 1 instead. Every entry therefore
            // uses some of the budget and the cache cannot grow without bound from tiny bitmaps.
            int size = BitmapUtils.getBitmapSize(value) / 1024;
            return size == 0 ? 1 : size;
        }

    };
    /**
     * Shared text paint for bus icons, created lazily by getBusIconPaint. Each bus render changes
     * its text size before use.
     */
    private static Paint paint;
    /**
     * Shared bounds rectangle that getTextBounds overwrites on every bus render. Its contents are
     * only meaningful immediately after that call.
     */
    private static Rect rect;

    /**
     * Returns one sixth of the VM's maximum heap, in kilobytes, as the cache budget. For example,
     * a 96 MB heap is 98304 KB, and 98304 / 6 = 16384 KB. The class-initialization call also logs
     * this value.
     */
    public static int getCacheMaxSize() {
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int value = memClass / 6;
        LogWrapper.debug(StationUtils.class, "Memory cache max size: " + value);
        return value;
    }

    /**
     * Sorts the list in place by getName, using String.compareTo, which is case-sensitive and puts
     * uppercase before lowercase. Collections.sort is stable, so objects with equal names keep
     * their original relative order.
     */
    public static void sortGeolocatedObjects(List<GeolocatedObject> objects) {
        Collections.sort(objects, new Comparator<GeolocatedObject>() {
            @Override
            public int compare(GeolocatedObject object1, GeolocatedObject object2) {
                return object1.getName().compareTo(object2.getName());
            }
        });
    }

    /**
     * The three instanceof checks are independent ifs, not else-ifs, so a station matching several
     * types ends up with the last match. A station matching none of them returns null. Only line
     * stations go through the bitmap cache; bike and auto icons are loaded fresh from resources on
     * each call.
     */
    public static Drawable getStationIcon(Resources resources, Station station) {
        Drawable icon = null;
        if (station instanceof BikeStation) {
            icon = resources.getDrawable(R.drawable.ic_bike);
        }
        if (station instanceof AutoStation) {
            icon = resources.getDrawable(R.drawable.ic_auto);
        }
        if (station instanceof LineStation) {
            // Wraps the cached or newly built line-station bitmap in a new drawable on each call,
            // so callers never share a drawable instance, though they may share the underlying
            // bitmap.
            icon = new BitmapDrawable(resources, getLineStationIcon(resources, (LineStation) station));
        }
        return icon;
    }

    /**
     * Returns the icon for a stop on a line in a given direction. A cache hit returns the stored
     * bitmap directly. On a miss the icon is picked by line type, then by exact line name, then by
     * direction, and the result is cached under its own name-and-direction key.
     */
    private static Bitmap getLineStationIcon(Resources resources, LineStation lineStation) {
        Line line = lineStation.getLine();

        // This equals the key that addBitmapToMemoryCache stores under, e.g. "M 1_0".
        Bitmap icon = getBitmapFromMemoryCache(line.getLineName() + "_" + lineStation.getDirection());

        // A null here means the key was never stored or has since been evicted by the LruCache. In
        // either case the icon is rebuilt.
        if (icon == null) {
            switch (lineStation.getLine().getLineType()) {
                case BUS:
                    // Bus icons are drawn at runtime with the line number, not picked from fixed
                    // resources, so every bus line and direction gets its own cached bitmap.
                    icon = getBusIcon(lineStation, resources);
                    break;
                case SUBWAY:
                    // For each named subway line, direction 0 picks the inbound drawable,
                    // direction 1 the outbound one, and any other value the plain line icon. A
                    // subway line name not listed falls through to the generic metro drawable.
                    // Names must match exactly, including the space and case, as in "M 3B".
                    if (line.getLineName().equals("M 1")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m1_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m1_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m1);
                        }
                    } else if (line.getLineName().equals("M 2")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m2_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m2_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m2);
                        }
                    } else if (line.getLineName().equals("M 3")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m3_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m3_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m3);
                        }
                    } else if (line.getLineName().equals("M 3B")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m3b_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m3b_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m3b);
                        }
                    } else if (line.getLineName().equals("M 4")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m4_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m4_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m4);
                        }
                    } else if (line.getLineName().equals("M 5")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m5_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m5_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m5);
                        }
                    } else if (line.getLineName().equals("M 6")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m6_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m6_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m6);
                        }
                    } else if (line.getLineName().equals("M 7")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m7_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m7_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m7);
                        }
                    } else if (line.getLineName().equals("M 7B")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m7b_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m7b_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m7b);
                        }
                    } else if (line.getLineName().equals("M 8")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m8_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m8_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m8);
                        }
                    } else if (line.getLineName().equals("M 9")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m9_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m9_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m9);
                        }
                    } else if (line.getLineName().equals("M 10")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m10_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m10_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m10);
                        }
                    } else if (line.getLineName().equals("M 11")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m11_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m11_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m11);
                        }
                    } else if (line.getLineName().equals("M 12")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m12_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m12_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m12);
                        }
                    } else if (line.getLineName().equals("M 13")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m13_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m13_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m13);
                        }
                    } else if (line.getLineName().equals("M 14")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m14_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m14_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_m14);
                        }
                    } else {
                        icon = BitmapFactory.decodeResource(resources, R.drawable.ic_metro);
                    }
                    break;
                case RER:
                    // Unlike the subway and tram branches, RER lines have no plain fallback per
                    // direction. Direction 0 is inbound and any other value, such as 2, gets the
                    // outbound drawable. Only "RER A" and "RER B" have their own icons; every
                    // other RER name gets the generic one.
                    if (line.getLineName().equals("RER A")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_rera_inbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_rera_outbound);
                        }
                    } else if (line.getLineName().equals("RER B")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_rerb_inbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_rerb_outbound);
                        }
                    } else {
                        icon = BitmapFactory.decodeResource(resources, R.drawable.ic_rer);
                    }
                    break;
                case TRAM:
                    // Direction handling matches the subway branch: 0 inbound, 1 outbound,
                    // anything else the plain icon. The comparison is exact, so "T T3b" with a
                    // lowercase b is the only spelling that matches that line.
                    if (line.getLineName().equals("T T1")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t1_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t1_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t1);
                        }
                    } else if (line.getLineName().equals("T T2")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t2_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t2_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t2);
                        }
                    } else if (line.getLineName().equals("T T3")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t3_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t3_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t3);
                        }
                    } else if (line.getLineName().equals("T T3b")) {
                        if (lineStation.getDirection() == 0) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t3b_inbound);
                        } else if (lineStation.getDirection() == 1) {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t3b_outbound);
                        } else {
                            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_t3b);
                        }
                    } else {
                        icon = BitmapFactory.decodeResource(resources, R.drawable.ic_tram);
                    }
                    break;
                default:
                    // A line type outside the four handled cases returns before reaching the
                    // cache. Nothing is stored for it, so every later call repeats the switch and
                    // returns null again.
                    return null;
            }
            // Stores under the same name-and-direction key used for the lookup above. If another
            // caller stored that key first, this bitmap is not cached, and this call still returns
            // it rather than the stored one.
            addBitmapToMemoryCache(icon, line, lineStation.getDirection());
        }
        return icon;
    }

    /**
     * @param key key for line icon cache
     * @return bitmap if exist, null otherwise
     */
    private static Bitmap getBitmapFromMemoryCache(String key) {
        // The support LruCache synchronizes its own get and put, so this read needs no extra lock.
        // A hit also marks the entry as most recently used, which delays its eviction.
        return cachedStationBitmaps.get(key);
    }

    /**
     * Each station direction gets its own key, the one getLineStationIcon looks up. Only the -1
     * passed by getLineIcon maps to name + "_NO_DIRECTION", the plain line icon's key.
     */
    private static void addBitmapToMemoryCache(Bitmap bitmap, Line line, int direction) {
        // The empty string is always replaced by one of the two branches below before it is used.
        String key = "";
        if (direction != -1) {
            key = line.getLineName() + "_" + direction;
        } else {
            key = line.getLineName() + "_NO_DIRECTION";
        }
        synchronized (cacheLock) {
            // The first bitmap stored for a key wins; later ones for the same key are discarded.
            // The null check and the put sit under one lock, so two racing callers cannot both
            // insert.
            if (cachedStationBitmaps.get(key) == null) {
                cachedStationBitmaps.put(key, bitmap);
            }
        }
    }

    /**
     * Returns the direction-less icon used to represent a whole line. It shares the cache with
     * station icons but uses the "_NO_DIRECTION" key, so a line's plain icon never collides with
     * its per-direction station icons. Like getLineStationIcon, it returns a new drawable around
     * the shared bitmap on each call.
     */
    public static Drawable getLineIcon(Resources resources, Line line) {
        String key = line.getLineName() + "_NO_DIRECTION";
        Bitmap bitmap = getBitmapFromMemoryCache(key);
        if (bitmap != null) {
            return new BitmapDrawable(resources, bitmap);
        } else {
            switch (line.getLineType()) {
                case BUS:
                    // Uses the Line overload, which draws on the plain bus template instead of an
                    // inbound or outbound one.
                    bitmap = getBusIcon(line, resources);
                    break;
                case SUBWAY:
                    // Each known subway line maps to its plain icon with no direction arrows. Any
                    // other subway name, or a name with different spacing or case, gets the
                    // generic metro drawable.
                    if (line.getLineName().equals("M 1")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m1);
                    } else if (line.getLineName().equals("M 2")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m2);
                    } else if (line.getLineName().equals("M 3")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m3);
                    } else if (line.getLineName().equals("M 3B")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m3b);
                    } else if (line.getLineName().equals("M 4")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m4);
                    } else if (line.getLineName().equals("M 5")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m5);
                    } else if (line.getLineName().equals("M 6")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m6);
                    } else if (line.getLineName().equals("M 7")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m7);
                    } else if (line.getLineName().equals("M 7B")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m7b);
                    } else if (line.getLineName().equals("M 8")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m8);
                    } else if (line.getLineName().equals("M 9")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m9);
                    } else if (line.getLineName().equals("M 10")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m10);
                    } else if (line.getLineName().equals("M 11")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m11);
                    } else if (line.getLineName().equals("M 12")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m12);
                    } else if (line.getLineName().equals("M 13")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m13);
                    } else if (line.getLineName().equals("M 14")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m14);
                    } else {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_metro);
                    }
                    break;
                case RER:
                    if (line.getLineName().equals("RER A")) {
                        // Here RER A and RER B have plain icons, even though the station path only
                        // has inbound and outbound versions for them.
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_rera);
                    } else if (line.getLineName().equals("RER B")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_rerb);
                    } else {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_rer);
                    }
                    break;
                case TRAM:
                    if (line.getLineName().equals("T T1")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_t1);
                    } else if (line.getLineName().equals("T T2")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_t2);
                    } else if (line.getLineName().equals("T T3")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_t3);
                    } else if (line.getLineName().equals("T T3b")) {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_t3b);
                    } else {
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_tram);
                    }
                    break;
                default:
                    // An unhandled line type returns null without caching, so the lookup above
                    // misses again on the next call.
                    return null;
            }
            // Passing -1 makes addBitmapToMemoryCache use the "_NO_DIRECTION" key. That is the
            // same key read at the top of this method, so the next call for this line is a cache
            // hit.
            addBitmapToMemoryCache(bitmap, line, -1);
            return new BitmapDrawable(resources, bitmap);
        }
    }

    /**
     * Renders a bus stop icon by writing the line number onto an inbound or outbound template. An
     * empty or null name returns the unknown-bus drawable unchanged, with no text. Any non-zero
     * direction, not just 1, selects the outbound template.
     */
    private static Bitmap getBusIcon(LineStation lineStation, Resources resources) {
        Bitmap bitmap;
        Bitmap bitmapTmp;
        String lineName = lineStation.getLine().getLineName();
        if (TextUtils.isEmpty(lineName)) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_bus_unknown);
        } else {
            if (lineStation.getDirection() == 0) {
                bitmapTmp = BitmapFactory.decodeResource(resources, R.drawable.ic_bus_inbound);
            } else {
                bitmapTmp = BitmapFactory.decodeResource(resources, R.drawable.ic_bus_outbound);
            }
            // Canvas can only draw into a mutable bitmap, so the decoded resource is copied as a
            // mutable ARGB_8888 bitmap. The decoded original is then recycled, because only the
            // copy is returned and cached.
            bitmap = bitmapTmp.copy(Bitmap.Config.ARGB_8888, true);
            bitmapTmp.recycle();

            // Drops the first four characters of the name and keeps at most three of the rest. A
            // ten-character name keeps characters 4 to 6, and a six-character name keeps its last
            // two. A non-empty name shorter than four characters makes substring throw.
            lineName = lineName.substring(4);
            if (lineName.length() > 3) {
                lineName = lineName.substring(0, 3);
            }
            // The shared Rect and Paint are reused across calls. Setting the text size from the
            // dimension resource before measuring keeps the bounds consistent with the text that
            // is drawn.
            Rect rect = getBusIconRect();
            Paint paint = getBusIconPaint();
            paint.setTextSize(resources.getDimension(R.dimen.bus_marker_text_size));
            paint.getTextBounds(lineName, 0, lineName.length(), rect);
            float x = bitmap.getWidth() / 2.0f;
            // With centered alignment, x is the horizontal center of the text. getTextBounds
            // reports top as a negative offset above the baseline, so subtracting it centers the
            // text vertically. For example, a 40-pixel-high bitmap with text bounds from -14 to 0
            // gives a baseline of (40 - 14) / 2 + 14 = 27.
            float y = (bitmap.getHeight() - rect.height()) / 2.0f - rect.top;
            Canvas canvas = new Canvas(bitmap);
            // The shift uses integer division and moves the text's center to three quarters of the
            // width plus one pixel. For a 40-pixel-wide bitmap, x is 20 and the shift is 11, so
            // the text centers at 31, to the right of the template's left-hand artwork.
            canvas.translate(bitmap.getWidth() / 4 + 1, 0);
            canvas.drawText(lineName, x, y, paint);
        }
        return bitmap;
    }

    /**
     * Same rendering as the LineStation overload, but on the direction-less bus template, for
     * getLineIcon. The same rules apply to the name: drop four characters, keep at most three, and
     * use the unknown icon for an empty name.
     */
    private static Bitmap getBusIcon(Line line, Resources resources) {
        Bitmap bitmap;
        String lineName = line.getLineName();
        if (TextUtils.isEmpty(lineName)) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_bus_unknown);
        } else {
            Bitmap bitmapTmp = BitmapFactory.decodeResource(resources, R.drawable.ic_bus);
            // A mutable copy is needed for the Canvas below; the immutable decoded original is
            // recycled once copied.
            bitmap = bitmapTmp.copy(Bitmap.Config.ARGB_8888, true);
            bitmapTmp.recycle();

            lineName = lineName.substring(4);
            if (lineName.length() > 3) {
                lineName = lineName.substring(0, 3);
            }
            Rect rect = getBusIconRect();
            Paint paint = getBusIconPaint();
            paint.setTextSize(resources.getDimension(R.dimen.bus_marker_text_size));
            paint.getTextBounds(lineName, 0, lineName.length(), rect);
            float x = bitmap.getWidth() / 2.0f;
            // This uses the same vertical-centering formula as the station overload: half the
            // spare height, minus the bounds' negative top offset.
            float y = (bitmap.getHeight() - rect.height()) / 2.0f - rect.top;
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(bitmap.getWidth() / 4 + 1, 0);
            canvas.drawText(lineName, x, y, paint);
        }
        return bitmap;
    }

    private static Paint getBusIconPaint() {
        // The paint is created once, with anti-aliasing, white fill and centered alignment.
        // Callers still set the text size on every use, because that value is not fixed here.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        return paint;
    }

    private static Rect getBusIconRect() {
        // Created lazily on first use and then reused by every later bus render instead of
        // allocating a new one each time.
        if (rect == null) {
            rect = new Rect();
        }
        return rect;
    }

    /**
     * Takes a zero-based Calendar month. July maps to 2, August to 3, and every other value,
     * including out-of-range ones, to 1.
     */
    public static int getLineStationPeriod(int lineStationMonth) {
        int period;
        // Calendar.JULY and Calendar.AUGUST are the zero-based constants 6 and 7. A month read
        // with Calendar.get(Calendar.MONTH) can therefore be passed in directly; for example, 6
        // yields period 2.
        if (lineStationMonth == Calendar.JULY) {
            period = 2;
        } else if (lineStationMonth == Calendar.AUGUST) {
            period = 3;
        } else {
            period = 1;
        }
        return period;
    }

    /**
     * Returns the localized label for the line's transport type from string resources, resolved
     * through the given Context. Any type outside bus, subway, RER and tram yields the empty
     * string, never null.
     */
    public static String getTransitName(Context context, LineStation lineStation) {
        String name = "";
        switch (lineStation.getLine().getLineType()) {
            case BUS:
                name = context.getString(R.string.bus);
                break;
            case SUBWAY:
                name = context.getString(R.string.subway);
                break;
            case RER:
                name = context.getString(R.string.rer);
                break;
            case TRAM:
                name = context.getString(R.string.tram);
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

}
