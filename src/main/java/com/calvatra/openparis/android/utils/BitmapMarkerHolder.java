/*
 * Builds and caches the Google Maps marker icons shown for stations and reference points. Public
 * getters pick a drawable resource id from the station's type, bike state, line name, selection
 * flag, hybrid flag and direction. They then look the bitmap up in a process-wide LRU cache keyed
 * by string, and on a miss decode the resource, store it and wrap it in a BitmapDescriptor. Bus
 * markers also get a short line label painted onto a mutable copy of the decoded icon, and are
 * cached under a key that joins the resource id and the line name. The cache is static and shared
 * by all instances, while the Paint and bounds Rect used for bus labels belong to each instance
 * and are guarded by the instance lock.
 */
package com.calvatra.openparis.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Station;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

/**
 * The bean scope is Singleton, but the cache below is static, so decoded icons are shared by every
 * instance either way.
 */
@EBean(scope = Scope.Singleton)
public class BitmapMarkerHolder {

    /**
     * Injected by the annotation framework and used by resourceToBitmap to reach resources; the
     * constructor works from its own parameter instead.
     */
    @RootContext
    Context context;

    /**
     * Guards the check-then-put in saveBitmapInCache so two threads missing on the same key cannot
     * both store; it is static because the cache it protects is static.
     */
    private static final Object cacheLock = new Object();
    /**
     * Keys are the decimal resource id for plain icons, or "resId_lineName" for labelled bus
     * icons. Plain keys hold no underscore, so the two kinds never collide. Capacity and entry
     * sizes are both in kilobytes, and the capacity is computed once, when the class is loaded.
     */
    private static LruCache<String, Bitmap> cachedMarkersBitmaps = new LruCache<String, Bitmap>(
            getCacheMaxSize()) {

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Integer division rounds down, so a bitmap under 1024 bytes would weigh 0 and never
            // push anything out; returning 1 keeps every entry counted. Example: a 48x48 ARGB_8888
            // bitmap is 9216 bytes, which counts as 9.
            int size = BitmapUtils.getBitmapSize(bitmap) / 1024;
            return size == 0 ? 1 : size;
        }
    };

    public BitmapMarkerHolder(Context context) {
        // Initializes the Maps SDK so BitmapDescriptorFactory can be used later; if Play services
        // are unavailable the stack trace is printed and construction carries on.
        try {
            MapsInitializer.initialize(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // paint is declared further down, but Java runs field initializers before the constructor
        // body, so it is already non-null here. getDimension returns the text size in pixels for
        // the current screen density.
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(context.getResources().getDimension( R.dimen.bus_marker_text_size));
    }

    /**
     * Returns a sixth of the VM's maximum heap, in kilobytes. Example: maxMemory of 100663296
     * bytes (96 MB) gives memClass 98304, so cacheSize is 16384 KB. The cache field's initializer
     * calls it, so the debug line is logged at class load.
     */
    public static int getCacheMaxSize() {
        // Maximum heap size of the VM in kilobytes, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use a sixth of the available memory for this memory cache.
        final int cacheSize = memClass / 6;
        LogWrapper.debug(BitmapMarkerHolder.class, "Memory cache max size: "
                + cacheSize);
        return cacheSize;
    }

    /**
     * Same cache-then-decode path as getBitmapDescriptor, choosing the on or off reference point
     * drawable from selected. On a miss, resourceToBitmapDescriptor decodes and caches, so the
     * next call for the same drawable hits.
     */
    public BitmapDescriptor getReferencePointMarker(boolean selected) {
        Bitmap bitmap;

        if (selected) {
            bitmap = getBitmapFromMemoryCache(R.drawable.marker_reference_point_on);
            return bitmap == null ? resourceToBitmapDescriptor(R.drawable.marker_reference_point_on)
                    : BitmapDescriptorFactory.fromBitmap(bitmap);
        } else {
            bitmap = getBitmapFromMemoryCache(R.drawable.marker_reference_point_off);
            return bitmap == null ? resourceToBitmapDescriptor(R.drawable.marker_reference_point_off)
                    : BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }

    /**
     * Turns the id into its decimal string, so lookups match the keys written by
     * saveBitmapInCache(Integer).
     */
    private Bitmap getBitmapFromMemoryCache(Integer iconId) {
        return getBitmapFromMemoryCache(String.valueOf(iconId));
    }

    private Bitmap getBitmapFromMemoryCache(String iconId) {
        // Read without taking cacheLock; LruCache synchronizes its own get and put, and a hit also
        // marks the entry most recently used.
        return cachedMarkersBitmaps.get(iconId);
    }

    public BitmapDescriptor getMultiStationMarker(boolean selected) {
        // The multi-station icon has no station-specific variants; only selected matters.
        return selected ? getBitmapDescriptor(R.drawable.marker_multi_on)
                : getBitmapDescriptor(R.drawable.marker_multi_off);
    }

    /**
     * Central lookup for icons that need no drawing. A hit wraps the cached bitmap; a miss decodes
     * the resource, stores it under String.valueOf(iconId) and wraps it. Each call creates a new
     * BitmapDescriptor.
     */
    private BitmapDescriptor getBitmapDescriptor(int iconId) {
        Bitmap bitmap = getBitmapFromMemoryCache(iconId);
        return bitmap == null ? resourceToBitmapDescriptor(iconId)
                : BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Dispatches on runtime type in the order bike, auto, line station, and the first matching
     * instanceof wins.
     */
    public BitmapDescriptor getStationMarker(Station station, boolean selected, boolean isHybrid) {
        if (station instanceof BikeStation) {
            return getBikeStationMarker((BikeStation) station, selected);
        }

        if (station instanceof AutoStation) {
            return getAutoStationMarker((AutoStation) station, selected);
        }

        if (station instanceof LineStation) {
            return getLineStationMarker((LineStation) station, selected, isHybrid);
        }
        // Reached for any other Station subtype and for a null station, since instanceof is false
        // for null; callers get null back.
        return null;
    }

    /**
     * Maps the bike station state to one of seven icons for each selection state.
     */
    private BitmapDescriptor getBikeStationMarker(BikeStation station, boolean selected) {
        if (selected) {
            switch (station.getState()) {
                case OUTDATED:
                    return getBitmapDescriptor(R.drawable.marker_unknow_station_on);
                case CLOSE:
                    return getBitmapDescriptor(R.drawable.marker_close_station_on);
                case FULL:
                    return getBitmapDescriptor(R.drawable.marker_full_station_on);
                case EMPTY:
                    return getBitmapDescriptor(R.drawable.marker_empty_station_on);
                case FEW_BIKES:
                    return getBitmapDescriptor(R.drawable.marker_few_bikes_on);
                case FEW_PLACES:
                    return getBitmapDescriptor(R.drawable.marker_few_places_on);
                // Catches every state value not named in the cases above, which then shows as an
                // available station.
                default:
                    return getBitmapDescriptor(R.drawable.marker_available_station_on);
            }
        } else {
            switch (station.getState()) {
                case OUTDATED:
                    return getBitmapDescriptor(R.drawable.marker_unknow_station_off);
                case CLOSE:
                    return getBitmapDescriptor(R.drawable.marker_close_station_off);
                case FULL:
                    return getBitmapDescriptor(R.drawable.marker_full_station_off);
                case EMPTY:
                    return getBitmapDescriptor(R.drawable.marker_empty_station_off);
                case FEW_BIKES:
                    return getBitmapDescriptor(R.drawable.marker_few_bikes_off);
                case FEW_PLACES:
                    return getBitmapDescriptor(R.drawable.marker_few_places_off);
                default:
                    return getBitmapDescriptor(R.drawable.marker_available_station_off);
            }
        }
    }

    /**
     * Auto stations have a single on/off icon pair; the station's own data plays no part in the
     * choice.
     */
    private BitmapDescriptor getAutoStationMarker(AutoStation station, boolean selected) {
        return selected ? getBitmapDescriptor(R.drawable.marker_auto_on) :
                getBitmapDescriptor(R.drawable.marker_auto_off);
    }

    private BitmapDescriptor getLineStationMarker(LineStation lineStation, boolean selected,
            boolean isHybrid) {

        // Stays null when the line type matches none of the four cases, and that null is returned.
        BitmapDescriptor bitmapDescriptor = null;

        switch (lineStation.getLine().getLineType()) {
            case BUS:
                int resId = getBusStationResource(lineStation, selected, isHybrid);
                // Buses take their own path because their icon carries a painted line label and
                // needs a per-line cache key.
                bitmapDescriptor = getBusBitmapDescriptor(lineStation, resId);
                break;
            case SUBWAY:
                // resourceId is declared in the SUBWAY case, but its scope is the whole switch
                // block, so the TRAM case below reassigns and reuses it; each case assigns it
                // before use.
                int resourceId = getSubwayStationResource(lineStation, selected, isHybrid);
                bitmapDescriptor = getBitmapDescriptor(resourceId);
                break;
            case TRAM:
                resourceId = getTramStationResource(lineStation, selected, isHybrid);
                bitmapDescriptor = getBitmapDescriptor(resourceId);
                break;
            case RER:
                int resource = getRerStationResource(lineStation, selected, isHybrid);
                bitmapDescriptor = getBitmapDescriptor(resource);
                break;
        }

        return bitmapDescriptor;
    }

    /**
     * The line name is part of the key because one drawable is rendered with a different label for
     * each line. Example: resId 17 and line name "ABCD42" give "17_ABCD42".
     */
    private String getBusStationKeyForMemCache(LineStation lineStation, int resId) {
        return resId + "_" + lineStation.getLine().getLineName();
    }

    private BitmapDescriptor getBusBitmapDescriptor(LineStation lineStation, int resId) {
        String cacheId = getBusStationKeyForMemCache(lineStation, resId);
        Bitmap bitmap = getBitmapFromMemoryCache(cacheId);
        if (bitmap != null) {
            return  BitmapDescriptorFactory.fromBitmap(bitmap);
        } else {
            // The decoded original is recycled inside drawBusLine, so only the returned copy may
            // be used after this.
            Bitmap original = resourceToBitmap(resId);
            bitmap = drawBusLine(lineStation, original);
            // If another thread stored this key first, saveBitmapInCache keeps the earlier bitmap,
            // and this call still returns its own copy, which is not cached.
            saveBitmapInCache(cacheId, bitmap);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }

    /**
     * Always uses the unselected, hybrid (direction-specific) variant and bypasses the cache, so
     * each call decodes a new bitmap that the caller owns. Line types not listed return null.
     */
    public Bitmap getLineStationBitmap(LineStation lineStation) {
        switch (lineStation.getLine().getLineType()) {
            case BUS:
                Bitmap original = resourceToBitmap(getBusStationResource(lineStation, false, true));
                return drawBusLine(lineStation, original);
            case SUBWAY:
                return  resourceToBitmap( getSubwayStationResource(lineStation, false, true) );
            case TRAM:
                return  resourceToBitmap( getTramStationResource(lineStation, false, true) );
            case RER:
                return resourceToBitmap( getRerStationResource(lineStation, false, true) );
            default:
                return null;
        }
    }

    /**
     * Takes ownership of original and recycles it, so callers must not touch original after this
     * call. Synchronized because the shared bounds rectangle is overwritten on every call.
     */
    private synchronized Bitmap drawBusLine(LineStation lineStation, Bitmap original) {
        // Canvas needs a mutable bitmap and decodeResource does not return one by default, hence
        // the copy; ARGB_8888 keeps the icon's alpha.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        original.recycle();
        // Drops the first four characters of the line name and keeps at most three after them.
        // Example: "ABCD12345" becomes "12345", then "123"; "ABCD7" becomes "7". A name shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        String lineNameShort = lineStation.getLine().getLineName().substring(4);
        if (lineNameShort.length() > 3) {
            lineNameShort = lineNameShort.substring(0,3);
        }

        // Fills the shared bounds rect relative to the baseline, so bounds.top is negative for
        // glyphs above it.
        paint.getTextBounds(lineNameShort, 0, lineNameShort.length(), bounds);
        // The paint aligns text to its centre, so half the width centres the label horizontally.
        float xPos = bitmap.getWidth() / 2f;
        // Puts the baseline so that the text box is centred vertically. Example: height 60 with
        // bounds top -20 and bottom 0 (height 20) gives (60 - 20) / 2 - (-20) = 40, so the glyphs
        // span 20 to 40. The int difference is divided by 2f, so an odd difference keeps its half
        // pixel.
        float yPos = ((bitmap.getHeight() - bounds.height()) / 2f) - bounds.top;
        Canvas canvas = new Canvas(bitmap);
        // Shifts the label 5 pixels down from the centred spot, so in the example above it spans
        // 25 to 45; the translation applies only to this Canvas.
        canvas.translate(0f, 5f);
        canvas.drawText(lineNameShort, xPos, yPos, paint);
        return bitmap;
    }

    /**
     * Anti-aliased label paint, configured in the constructor and used by drawBusLine to measure
     * and draw.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle reused by every drawBusLine call; because it is overwritten each time,
     * drawBusLine is synchronized.
     */
    private Rect bounds = new Rect();


    /**
     * Decodes, stores and wraps a plain icon. The descriptor wraps this freshly decoded bitmap
     * even when a concurrent caller has already cached another one for the same id.
     */
    private BitmapDescriptor resourceToBitmapDescriptor(int iconId) {
        Bitmap bitmap = resourceToBitmap(iconId);
        saveBitmapInCache(iconId, bitmap);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Uses the same decimal-string key format as getBitmapFromMemoryCache(Integer).
     */
    private void saveBitmapInCache(Integer iconId, Bitmap bitmap) {
        saveBitmapInCache(String.valueOf(iconId), bitmap);
    }

    private void saveBitmapInCache(String iconId, Bitmap bitmap) {
        // Without the lock, two threads could both see null and the second put would replace the
        // first bitmap. With it, the first bitmap stored for a key stays until evicted, and later
        // ones are dropped.
        synchronized (cacheLock) {
            if (cachedMarkersBitmaps.get(iconId) == null) {
                cachedMarkersBitmaps.put(iconId, bitmap);
            }
        }
    }

    /**
     * Decodes through the injected context on every call; the cache lies with the callers.
     */
    private Bitmap resourceToBitmap(int iconId) {
        return BitmapFactory.decodeResource(context.getResources(),
                iconId);
    }

    /**
     * Non-hybrid markers ignore direction. Hybrid ones use the inbound icon for direction 0 and
     * the outbound icon for any other value, such as 1.
     */
    private int getBusStationResource(LineStation lineStation, boolean selected, boolean isHybrid) {
        if (selected) {
            if (!isHybrid) {
                 return R.drawable.marker_b_on;
            } else {
                return lineStation.getDirection() == 0 ? R.drawable.marker_b_on_inbound
                        : R.drawable.marker_b_on_outbound;
            }
        } else {
            if (!isHybrid) {
                return R.drawable.marker_b_off;
            } else {
                return lineStation.getDirection() == 0 ? R.drawable.marker_b_off_inbound
                        : R.drawable.marker_b_off_outbound;
            }
        }
    }

    /**
     * Matches exact, case-sensitive names "M 1" to "M 14" plus "M 3B" and "M 7B", each following
     * the same hybrid and direction rule as buses. Example: "M 3B", selected, hybrid, direction 0
     * gives marker_m3b_on_inbound.
     */
    private int getSubwayStationResource(LineStation lineStation, boolean selected, boolean isHybrid) {
        Line line = lineStation.getLine();
        if (selected) {
            if (line.getLineName().equals("M 1")) {
                if (!isHybrid) {
                    return R.drawable.marker_m1_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m1_on_inbound
                            : R.drawable.marker_m1_on_outbound;
                }
            } else if (line.getLineName().equals("M 2")) {
                if (!isHybrid) {
                    return R.drawable.marker_m2_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m2_on_inbound
                            : R.drawable.marker_m2_on_outbound;
                }
            } else if (line.getLineName().equals("M 3")) {
                if (!isHybrid) {
                    return R.drawable.marker_m3_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m3_on_inbound
                            : R.drawable.marker_m3_on_outbound;
                }
            } else if (line.getLineName().equals("M 3B")) {
                if (!isHybrid) {
                    return R.drawable.marker_m3b_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m3b_on_inbound
                            : R.drawable.marker_m3b_on_outbound;
                }
            } else if (line.getLineName().equals("M 4")) {
                if (!isHybrid) {
                    return R.drawable.marker_m4_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m4_on_inbound
                            : R.drawable.marker_m4_on_outbound;
                }
            } else if (line.getLineName().equals("M 5")) {
                if (!isHybrid) {
                    return R.drawable.marker_m5_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m5_on_inbound
                            : R.drawable.marker_m5_on_outbound;
                }
            } else if (line.getLineName().equals("M 6")) {
                if (!isHybrid) {
                    return R.drawable.marker_m6_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m6_on_inbound
                            : R.drawable.marker_m6_on_outbound;
                }
            } else if (line.getLineName().equals("M 7")) {
                if (!isHybrid) {
                    return R.drawable.marker_m7_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m7_on_inbound
                            : R.drawable.marker_m7_on_outbound;
                }
            } else if (line.getLineName().equals("M 7B")) {
                if (!isHybrid) {
                    return R.drawable.marker_m7b_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m7b_on_inbound
                            : R.drawable.marker_m7b_on_outbound;
                }
            } else if (line.getLineName().equals("M 8")) {
                if (!isHybrid) {
                    return R.drawable.marker_m8_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m8_on_inbound
                            : R.drawable.marker_m8_on_outbound;
                }
            } else if (line.getLineName().equals("M 9")) {
                if (!isHybrid) {
                    return R.drawable.marker_m9_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m9_on_inbound
                            : R.drawable.marker_m9_on_outbound;
                }
            } else if (line.getLineName().equals("M 10")) {
                if (!isHybrid) {
                    return R.drawable.marker_m10_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m10_on_inbound
                            : R.drawable.marker_m10_on_outbound;
                }
            } else if (line.getLineName().equals("M 11")) {
                if (!isHybrid) {
                    return R.drawable.marker_m11_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m11_on_inbound
                            : R.drawable.marker_m11_on_outbound;
                }
            } else if (line.getLineName().equals("M 12")) {
                if (!isHybrid) {
                    return R.drawable.marker_m12_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m12_on_inbound
                            : R.drawable.marker_m12_on_outbound;
                }
            } else if (line.getLineName().equals("M 13")) {
                if (!isHybrid) {
                    return R.drawable.marker_m13_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m13_on_inbound
                            : R.drawable.marker_m13_on_outbound;
                }
            } else if (line.getLineName().equals("M 14")) {
                if (!isHybrid) {
                    return R.drawable.marker_m14_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m14_on_inbound
                            : R.drawable.marker_m14_on_outbound;
                }
            } else {
                // Any other metro name gets the generic metro icon, still with inbound and
                // outbound variants when hybrid.
                return !isHybrid ? R.drawable.marker_m_on
                        : (lineStation.getDirection() == 0 ? R.drawable.marker_m_on_inbound
                        : R.drawable.marker_m_on_outbound);
            }
        } else {
            // The unselected branch mirrors the selected one name for name with off drawables, so
            // a name added to one branch must also be added to the other.
            if (line.getLineName().equals("M 1")) {
                if (!isHybrid) {
                    return R.drawable.marker_m1_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m1_off_inbound
                            : R.drawable.marker_m1_off_outbound;
                }
            } else if (line.getLineName().equals("M 2")) {
                if (!isHybrid) {
                    return R.drawable.marker_m2_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m2_off_inbound
                            : R.drawable.marker_m2_off_outbound;
                }
            } else if (line.getLineName().equals("M 3")) {
                if (!isHybrid) {
                    return R.drawable.marker_m3_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m3_off_inbound
                            : R.drawable.marker_m3_off_outbound;
                }
            } else if (line.getLineName().equals("M 3B")) {
                if (!isHybrid) {
                    return R.drawable.marker_m3b_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m3b_off_inbound
                            : R.drawable.marker_m3b_off_outbound;
                }
            } else if (line.getLineName().equals("M 4")) {
                if (!isHybrid) {
                    return R.drawable.marker_m4_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m4_off_inbound
                            : R.drawable.marker_m4_off_outbound;
                }
            } else if (line.getLineName().equals("M 5")) {
                if (!isHybrid) {
                    return R.drawable.marker_m5_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m5_off_inbound
                            : R.drawable.marker_m5_off_outbound;
                }
            } else if (line.getLineName().equals("M 6")) {
                if (!isHybrid) {
                    return R.drawable.marker_m6_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m6_off_inbound
                            : R.drawable.marker_m6_off_outbound;
                }
            } else if (line.getLineName().equals("M 7")) {
                if (!isHybrid) {
                    return R.drawable.marker_m7_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m7_off_inbound
                            : R.drawable.marker_m7_off_outbound;
                }
            } else if (line.getLineName().equals("M 7B")) {
                if (!isHybrid) {
                    return R.drawable.marker_m7b_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m7b_off_inbound
                            : R.drawable.marker_m7b_off_outbound;
                }
            } else if (line.getLineName().equals("M 8")) {
                if (!isHybrid) {
                    return R.drawable.marker_m8_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m8_off_inbound
                            : R.drawable.marker_m8_off_outbound;
                }
            } else if (line.getLineName().equals("M 9")) {
                if (!isHybrid) {
                    return R.drawable.marker_m9_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m9_off_inbound
                            : R.drawable.marker_m9_off_outbound;
                }
            } else if (line.getLineName().equals("M 10")) {
                if (!isHybrid) {
                    return R.drawable.marker_m10_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m10_off_inbound
                            : R.drawable.marker_m10_off_outbound;
                }
            } else if (line.getLineName().equals("M 11")) {
                if (!isHybrid) {
                    return R.drawable.marker_m11_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m11_off_inbound
                            : R.drawable.marker_m11_off_outbound;
                }
            } else if (line.getLineName().equals("M 12")) {
                if (!isHybrid) {
                    return R.drawable.marker_m12_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m12_off_inbound
                            : R.drawable.marker_m12_off_outbound;
                }
            } else if (line.getLineName().equals("M 13")) {
                if (!isHybrid) {
                    return R.drawable.marker_m13_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m13_off_inbound
                            : R.drawable.marker_m13_off_outbound;
                }
            } else if (line.getLineName().equals("M 14")) {
                if (!isHybrid) {
                    return R.drawable.marker_m14_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_m14_off_inbound
                            : R.drawable.marker_m14_off_outbound;
                }
            } else {
                return !isHybrid ? R.drawable.marker_m_off
                        : (lineStation.getDirection() == 0 ? R.drawable.marker_m_off_inbound
                        : R.drawable.marker_m_off_outbound);
            }
        }
    }

    /**
     * Matched names are "T T1", "T T2", "T T3" and "T T3b", with a lowercase b unlike the metro "M
     * 3B". Other names get the generic tram icons, which still have direction variants.
     */
    private int getTramStationResource(LineStation lineStation, boolean selected, boolean isHybrid) {
        Line line = lineStation.getLine();
        if (selected) {
            if (line.getLineName().equals("T T1")) {
                if (!isHybrid) {
                    return R.drawable.marker_t1_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t1_on_inbound
                            : R.drawable.marker_t1_on_outbound;
                }
            } else if (line.getLineName().equals("T T2")) {
                if (!isHybrid) {
                    return R.drawable.marker_t2_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t2_on_inbound
                            : R.drawable.marker_t2_on_outbound;
                }
            } else if (line.getLineName().equals("T T3")) {
                if (!isHybrid) {
                    return R.drawable.marker_t3_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t3_on_inbound
                            : R.drawable.marker_t3_on_outbound;
                }
            } else if (line.getLineName().equals("T T3b")) {
                if (!isHybrid) {
                    return R.drawable.marker_t3b_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t3b_on_inbound
                            : R.drawable.marker_t3b_on_outbound;
                }
            } else {
                return !isHybrid ? R.drawable.marker_t_on
                        : (lineStation.getDirection() == 0 ? R.drawable.marker_t_on_inbound
                        : R.drawable.marker_t_on_outbound );
            }
        } else {
            if (line.getLineName().equals("T T1")) {
                if (!isHybrid) {
                    return R.drawable.marker_t1_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t1_off_inbound
                            : R.drawable.marker_t1_off_outbound;
                }
            } else if (line.getLineName().equals("T T2")) {
                if (!isHybrid) {
                    return R.drawable.marker_t2_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t2_off_inbound
                            : R.drawable.marker_t2_off_outbound;
                }
            } else if (line.getLineName().equals("T T3")) {
                if (!isHybrid) {
                    return R.drawable.marker_t3_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t3_off_inbound
                            : R.drawable.marker_t3_off_outbound;
                }
            } else if (line.getLineName().equals("T T3b")) {
                if (!isHybrid) {
                    return R.drawable.marker_t3b_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_t3b_off_inbound
                            : R.drawable.marker_t3b_off_outbound;
                }
            } else {
                return !isHybrid ? R.drawable.marker_t_off
                        : (lineStation.getDirection() == 0 ? R.drawable.marker_t_off_inbound
                        : R.drawable.marker_t_off_outbound );
            }
        }
    }

    /**
     * Only "RER A" and "RER B" have line-specific icons with direction variants.
     */
    private int getRerStationResource(LineStation lineStation, boolean selected, boolean isHybrid) {
        Line line = lineStation.getLine();
        if (selected) {
            if (line.getLineName().equals("RER A")) {
                if (!isHybrid) {
                    return R.drawable.marker_rera_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_rera_on_inbound
                            : R.drawable.marker_rera_on_outbound;
                }
            } else if (line.getLineName().equals("RER B")) {
                if (!isHybrid) {
                    return R.drawable.marker_rerb_on;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_rerb_on_inbound
                            : R.drawable.marker_rerb_on_outbound;
                }
            } else {
                // Unlike the metro and tram fallbacks, this generic RER icon ignores isHybrid and
                // direction.
                return R.drawable.marker_rer_on;
            }
        } else {
            if (line.getLineName().equals("RER A")) {
                if (!isHybrid) {
                    return R.drawable.marker_rera_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_rera_off_inbound
                            : R.drawable.marker_rera_off_outbound;
                }
            } else if (line.getLineName().equals("RER B")) {
                if (!isHybrid) {
                    return R.drawable.marker_rerb_off;
                } else {
                    return lineStation.getDirection() == 0 ? R.drawable.marker_rerb_off_inbound
                            : R.drawable.marker_rerb_off_outbound;
                }
            } else {
                // Unselected counterpart of the generic RER icon, likewise independent of isHybrid
                // and direction.
                return R.drawable.marker_rer_off;
            }
        }
    }
}
