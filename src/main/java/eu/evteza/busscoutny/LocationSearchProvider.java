/*
 * Answers search-suggestion and place queries through a content provider: query routes each URI to
 * a builder that fills MatrixCursor rows with fixed action entries, favourite and matching stops
 * from StopDatabase, and geocoded addresses. Forward lookups use the platform Geocoder until a
 * reply looks incomplete, then the JSON web geocoder; results are kept inside a latitude/longitude
 * box read from resources. lastAddresses holds the latest address list, so an address URI's row
 * index only means something after the suggestion query that produced it. Overlapping lookups are
 * throttled by a request counter, polling sleeps and a delayed task.
 */
package eu.evteza.busscoutny;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchProvider extends ContentProvider {

	String logTag = "LocationSearchProvider";
	private String qualifier;
	private String region;
    private Geocoder geocoder;
	boolean showCurrentLocation = true;
    /**
     * Addresses from the most recent forward lookup; buildAddressCursor indexes into it by the id
     * that a suggestion row carried.
     */
    List lastAddresses = null;
	/**
	 * Default bounding box in degrees; onCreate overwrites all four from integer resources.
	 */
	public static double minLat = 51.25;
	public static double minLng = -0.53;
	public static double maxLat = 51.73;
	public static double maxLng = 0.33;
	private static UriMatcher URI_MATCHER = null;	
    /**
     * Columns of one resolved place; the last two hold coordinates as integer microdegrees, so
     * 51.5 becomes 51500000.
     */
    private static final String[] ADDRESS_COLUMNS = new String[] {
    	BaseColumns._ID,
    	SearchManager.SUGGEST_COLUMN_TEXT_1,
    	SearchManager.SUGGEST_COLUMN_TEXT_2,
    	"LATITUDE",
    	"LONGITUDE"
    };
    /**
     * Suggestion rows: column 3 is the intent data id (a single letter, a letter plus stop id, or
     * an address index) and columns 4 and 5 are icons.
     */
    public static final String[] SUGGEST_COLUMNS = new String[] {
    	BaseColumns._ID,
    	SearchManager.SUGGEST_COLUMN_TEXT_1,
    	SearchManager.SUGGEST_COLUMN_TEXT_2,
    	SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
    	SearchManager.SUGGEST_COLUMN_ICON_1,
    	SearchManager.SUGGEST_COLUMN_ICON_2
    };
	private static final int DEFAULT_RES = 0;
	private static final int ADDRESS_URI_PATH = 1;
	private static final int SUGGEST_URI_PATH = 2;

	private static final int JPUSH_RES = 3;
	private static final int FVPUSH_RES = 4;
	private static final int SHORTCUT_URI_PATH = 5;
	private static final int RESGEO_URI_PATH = 6;
	private static final int RAIL_SUGGEST_URI_PATH = 7;

	/**
	 * Only lookupAddresses assigns this, and only to GEOCODER_GOOGLE, so once switched it stays
	 * switched for this provider instance.
	 */
	private int geocoderMode = 0;
	private static final int GEOCODER_JAVA = 0;
	private static final int GEOCODER_GOOGLE = 1;
	/**
	 * Forward lookup results keyed by the lowercased query text.
	 */
	LinkedHashMap addressCache = new RecentCache(this);
	/**
	 * True while a network lookup runs; nextRequestSlot will not release a waiting request
	 * meanwhile.
	 */
	private boolean searching = false;
	/**
	 * Id of the newest lookup request, cycling through 1 to 64.
	 */
	private int requestCounter = 0;
	Handler handler = new Handler();
	Runnable delayedTask;
	
	/**
	 * Result types that the web geocoder path drops; the set's contents come from AddressTypeSet.
	 */
	private Set excludedTypes = new AddressTypeSet(this); 

	@Override
	public boolean onCreate() {
         final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
         final String authority = getContext().getString(R.string.search_authority);
         matcher.addURI(authority, "revgeocoder/*", RESGEO_URI_PATH);
         matcher.addURI(authority, "geocoder", DEFAULT_RES);
         matcher.addURI(authority, "geocoder/*", ADDRESS_URI_PATH);
         matcher.addURI(authority, "jp/geocoder", DEFAULT_RES);
         matcher.addURI(authority, "jp/geocoder/*", ADDRESS_URI_PATH);
         matcher.addURI(authority, "fv/geocoder", DEFAULT_RES);
         matcher.addURI(authority, "fv/geocoder/*", ADDRESS_URI_PATH);
         matcher.addURI(authority, "rail/geocoder", DEFAULT_RES);
         matcher.addURI(authority, "rail/geocoder/*", ADDRESS_URI_PATH);
         matcher.addURI(authority, "search_suggest_query", SUGGEST_URI_PATH);
         matcher.addURI(authority, "search_suggest_query/*", SUGGEST_URI_PATH);
         matcher.addURI(authority, "jp/search_suggest_query", JPUSH_RES);
         matcher.addURI(authority, "jp/search_suggest_query/*", JPUSH_RES);
         matcher.addURI(authority, "fv/search_suggest_query", FVPUSH_RES);
         matcher.addURI(authority, "fv/search_suggest_query/*", FVPUSH_RES);
         matcher.addURI(authority, "rail/search_suggest_query", RAIL_SUGGEST_URI_PATH);
         matcher.addURI(authority, "rail/search_suggest_query/*", RAIL_SUGGEST_URI_PATH);
         matcher.addURI(authority, "search_suggest_shortcut", SHORTCUT_URI_PATH);
         matcher.addURI(authority, "search_suggest_shortcut/*", SHORTCUT_URI_PATH);

         URI_MATCHER = matcher;
         
         Resources r = getContext().getResources();
         // Resources store degrees times one million, so 51250000 gives 51.25.
         minLat = r.getInteger(R.integer.geo_min_lat)/1e6;
         minLng = r.getInteger(R.integer.geo_min_lng)/1e6;
         maxLat = r.getInteger(R.integer.geo_max_lat)/1e6;
         maxLng = r.getInteger(R.integer.geo_max_lng)/1e6;

         return true;
	}

	List lastReverseResults = null;
	/**
	 * Reverse lookups keyed by the raw coordinate path segment.
	 */
	LinkedHashMap reverseCache = new ResultCache(this);

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		// selectionArgs[0] is the typed text. The four flags passed to buildSuggestCursor are
		// fromMap, my_loc, fav and geocode: the plain geocoder path turns on geocoding only, while
		// the rail path turns all four off, which adds a clear-filter row for empty text and
		// widens the stop search.
		switch(URI_MATCHER.match(uri)) {
		case RESGEO_URI_PATH:
			ret = buildReverseCursor(uri);
			break;
		case DEFAULT_RES:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			ret = buildSuggestCursor(selectionArgs[0], false, false, false, true);
			break;
		case ADDRESS_URI_PATH:
			ret = buildAddressCursor(uri);
			break;
		case SUGGEST_URI_PATH:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			ret = buildSuggestCursor(selectionArgs[0], false, true, true, true);
			break;
		case JPUSH_RES:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			// One space shows the current-location row and two spaces hide it; the field keeps
			// that choice for later queries on this path.
			if (" ".equals(selectionArgs[0])) {
				showCurrentLocation = true;
			} else if ("  ".equals(selectionArgs[0])) {
				showCurrentLocation = false;
			}
			ret = buildSuggestCursor(selectionArgs[0], true, showCurrentLocation, true, true);
			break;
		case FVPUSH_RES:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			ret = buildSuggestCursor(selectionArgs[0], true, true, false, true);
			break;
		case RAIL_SUGGEST_URI_PATH:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			ret = buildSuggestCursor(selectionArgs[0], false, false, false, false);
			break;
		case SHORTCUT_URI_PATH:
			// Shortcut requests are answered with an empty cursor.
			ret = new MatrixCursor(SUGGEST_COLUMNS);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return ret;
	}

	/**
	 * Turns a row index from a suggestion into one resolved-place row. A non-numeric last segment
	 * counts as 0. Negative ids, such as the -2 or -4 action rows, come back as a placeholder with
	 * empty text and zero coordinates; an index beyond lastAddresses gives an empty cursor.
	 */
	private Cursor buildAddressCursor(Uri uri) {
		String query = uri.getLastPathSegment();
		MatrixCursor ret = new MatrixCursor(ADDRESS_COLUMNS);
		int resultId = 0;
		try { resultId = Integer.parseInt(query); } catch (Exception e) { }
		Object[] r = new Object[ADDRESS_COLUMNS.length];

		if (resultId < 0) {
			r[0] = resultId;
			r[1] = "";
			r[2] = "";
		    r[3] = 0;
		    r[4] = 0;
			ret.addRow(r);
		} else if (lastAddresses != null && lastAddresses.size() > resultId) {
            Address a = (Address) lastAddresses.get(resultId);
    		r[0] = resultId;
    		String locl = a.getFeatureName();
    		int offset = 0;
    		if (locl != null && locl.equals(a.getPostalCode())) {
    			r[1] = locl;
    			if (a.getMaxAddressLineIndex() >= 0 && r[1].equals(a.getAddressLine(0))) offset = 1;
    	    } else {
	    		if (a.getMaxAddressLineIndex() >= 0) {
	    			r[1] = a.getAddressLine(0);
	    			offset = 1;
	    	    }
    	    }
    		if (a.getMaxAddressLineIndex() >= offset) {
    			StringBuilder b = new StringBuilder(a.getAddressLine(offset));
    			int m = a.getMaxAddressLineIndex()-1;
    			for(int j=offset+1; j < m && !a.getAddressLine(j).startsWith("London"); j++) {
    				if (r[1].equals(a.getAddressLine(j))) continue;
    				b.append(", ").append(a.getAddressLine(j));
    			}
    			r[2] = b.toString();
    		} else {
    			r[2] = "";
    		}
    		// Truncates to integer microdegrees to match the column format.
    		r[3] = Double.valueOf(a.getLatitude()*1e6).intValue();
    		r[4] = Double.valueOf(a.getLongitude()*1e6).intValue();
		    ret.addRow(r);
        }

	    return ret;
	}

    /**
     * Builds rows in a fixed order: action rows for empty text, then stop matches for two or more
     * characters, then geocoded addresses for three or more. The one row array is reused, so each
     * branch sets every column before addRow.
     */
    private Cursor buildSuggestCursor(String query, boolean fromMap, boolean my_loc, boolean fav, boolean geocode) {
		MatrixCursor ret = new MatrixCursor(SUGGEST_COLUMNS, 16);
		Object[] r = new Object[SUGGEST_COLUMNS.length];

		if (query.length() == 0) {
			if (!geocode) {
				r[0] = -6;
				r[1] = getContext().getResources().getString(R.string.text_clear_filter);
				r[2] = getContext().getResources().getString(R.string.text_clear_filter_long);
				r[3] = "X";
				r[4] = R.drawable.ic_menu_close_clear_cancel;
				r[5] = null;
				ret.addRow(r);
			}

			if (my_loc) {
				r[0] = -4;
				r[1] = getContext().getResources().getString(R.string.text_my_current_loc);
				r[2] = getContext().getResources().getString(R.string.text_my_current_loc_long);
				r[3] = "I";
				r[4] = R.drawable.ic_menu_mylocation;
				r[5] = null;
				ret.addRow(r);
			}

			if (fromMap) {
				r[0] = -2;
				r[1] = getContext().getResources().getString(R.string.text_from_map);
				r[2] = getContext().getResources().getString(R.string.text_from_map_long);
				r[3] = "M";
				r[4] = R.drawable.ic_menu_map;
				r[5] = null;
				ret.addRow(r);
			}

			if (fav) {
				Cursor c = null;
				try {
					StopDatabase.getInstance(getContext());
					// Asks for six favourites but shows five; a sixth row means more exist, so a
					// single My places row (id -1, data F) stands for the rest.
					c = StopDatabase.getFavStopsCursor(FavouritesListViewer.STOP_COLUMNS, 6, true);
					if (c != null) {
					  int i=0;
					  for (; i < 5 && c.moveToNext(); i++) {
						r[0] = c.getLong(0);
						r[1] = c.getString(1);
						r[2] = c.getString(2);
						r[3] = "R" + c.getLong(0);
						r[4] = R.drawable.ic_menu_star;
						r[5] = StopOverlayItem.resolveMarker(c.getString(3), c.getString(4), null, true);
					    ret.addRow(r);
					  }
					  if (i == 5 && c.moveToNext()) {
						r[0] = -1;
						r[1] = getContext().getResources().getString(R.string.text_from_my_places);
						r[2] = getContext().getResources().getString(R.string.text_from_my_places_long);
						r[3] = "F";
						r[4] = R.drawable.ic_menu_myplaces;
						r[5] = null;
					    ret.addRow(r);
					  }
					  c.close();
					}
				} catch (Exception e) {
					if (c != null) c.close();
					Log.e(logTag, String.valueOf(e.getMessage()));
				}
			}

		}

		if (query.length() > 1) {
			StopDatabase.getInstance(getContext());
			Cursor c = null;
			try {
				// Geocoding paths take 10 stops once the text has 3 or more characters, leaving
				// room for addresses; otherwise 20. Stop rows carry S plus the stop id.
				c = StopDatabase.searchStops(query, geocode && query.length() >= 3 ? "10" : "20", !geocode);
				if (c != null) {
					while(c.moveToNext()) {
						r[0] = c.getLong(0);
						r[1] = c.getString(1);
						r[2] = c.getString(2);
						r[3] = "S" + c.getLong(0);
						r[4] = R.drawable.btn_transparent;
						r[5] = StopOverlayItem.resolveMarker(c.getString(3), c.getString(4), c.getString(5), false);
						ret.addRow(r);
					}
					c.close();
				}
			} catch (Exception e) {
				if (c != null) c.close();
			}
		}

		// Addresses are fetched only while the cursor holds under 16 rows. Each gets its list
		// position as id and intent data, which buildAddressCursor later resolves against
		// lastAddresses.
		if (query.length() > 2 && ret.getCount() < 16 && geocode) {
            List found = lookupAddresses(query.toLowerCase());
            lastAddresses = found;
            if (found != null && !found.isEmpty()) {
            	int offset;
            	r[4] = R.drawable.btn_transparent;
            	r[5] = null;
				for(int i=0; i < found.size(); i++) {
					Address a = (Address) found.get(i);
		    		r[0] = i;
		    		String locl = a.getFeatureName();
		    		offset = 0;
		    		if (locl != null && locl.equals(a.getPostalCode())) {
		    			r[1] = locl;
		    			if (a.getMaxAddressLineIndex() >= 0 && r[1].equals(a.getAddressLine(0))) offset = 1;
		    	    } else {
			    		if (a.getMaxAddressLineIndex() >= 0) {
			    			r[1] = a.getAddressLine(0);
			    			offset = 1;
			    	    } else {
			    	    	// An address with no lines falls back to its toString text as the
			    	    	// title.
			    	    	r[1] = a.toString();
			    	    }
		    	    }
		    		if (a.getMaxAddressLineIndex() >= offset) {
		    			StringBuilder b = new StringBuilder(a.getAddressLine(offset));
		    			int m = a.getMaxAddressLineIndex()-1;
		    			for(int j=offset+1; j < m && !a.getAddressLine(j).startsWith("London"); j++) {
		    				if (r[1].equals(a.getAddressLine(j))) continue;
		    				b.append(", ").append(a.getAddressLine(j));	
		    			}
		    			r[2] = b.toString();
		    		} else {
	    				r[2] = "";
		    		}
		    		r[3] = i;
				    ret.addRow(r);
		        }
            }
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		// Only the plain geocoder, suggestion and shortcut codes have a type; every other code,
		// prefixed or not, throws.
		switch(URI_MATCHER.match(uri)) {
		case DEFAULT_RES:
			return "vnd.android.cursor.dir/vnd.eu.evteza.jplanner";
		case SUGGEST_URI_PATH:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUT_URI_PATH:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
	
	// 0 hands out a new request id; the latest id schedules the delayed task once and yields 0
	private synchronized int nextRequestSlot(int replyId) {
		if (replyId == 0) {
			// Wraps before incrementing, so a counter at 64 yields 1 next.
			requestCounter = requestCounter > 63 ? 0 : requestCounter;
			return ++requestCounter;
		}
		// Release needs both no pending delayed task and no running lookup. Any other case hands
		// the caller its own id back, which tells lookupAddresses to keep waiting.
		if (replyId == requestCounter && delayedTask == null && !searching) {
			delayedTask = new ClearFieldRunnable(this);
			handler.postDelayed(delayedTask, 300);
			return 0;
		}
		return replyId;
	}

	/**
	 * Cached results return at once. Otherwise it claims a request id and polls nextRequestSlot
	 * every 100 ms until it yields 0; an older id keeps getting its own id back while a newer one
	 * exists. With no connection it returns null and caches nothing.
	 */
	private List lookupAddresses(String query) {
		List ret = null;
		ret = (List) addressCache.get(query);
		if (ret != null) {
			lastAddresses = ret;
			return lastAddresses;
		}
		int id = nextRequestSlot(0);
		// Asking again at once lets a lone request proceed without sleeping when nothing else is
		// pending.
		id = nextRequestSlot(id);
		if (id > 0) {
			try { Thread.sleep(100); } catch (Exception e) { }
			int i = 0;
			for(; i < 100 && id == nextRequestSlot(id); i++) {
				try { Thread.sleep(100); } catch (Exception e) { }
			}
			// A slot that never yielded 0 within the wait returns the previous lastAddresses without
			// a new lookup.
			if (i == 100) { return lastAddresses; }
		}
	    ConnectivityManager cm =
            (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo i = cm.getActiveNetworkInfo();
	    boolean c = i != null && i.isConnected();
	    if (c) {
			searching = true;
			if (geocoderMode == GEOCODER_JAVA) {
				if (geocoder == null) initGeocoder();
				if (geocoder != null) {
					try {
						ret = geocoder.getFromLocationName(query + "," + qualifier, 5, minLat, minLng, maxLat, maxLng);
					} catch (IllegalArgumentException e) {
						Log.e("Geocoder", String.valueOf(e.getMessage()));
					} catch (IOException e) {
						Log.e("Geocoder", String.valueOf(e.getMessage()));
					}
				}
				if (ret != null && ret.size() > 0) {
					Address a = (Address) ret.get(0);
					// A first result missing a country code or admin area, or whose admin area
					// equals its feature name, switches to the web geocoder, which then runs for
					// this same query in the block below.
					if (a.getCountryCode() == null || a.getAdminArea() == null || a.getAdminArea().equals(a.getFeatureName())) {
						geocoderMode = GEOCODER_GOOGLE;
					}
				}
			}
			
			// qualifier and region are set by initGeocoder, which the Java branch runs before the
			// mode can become GEOCODER_GOOGLE, so this call sees them.
			if (geocoderMode == GEOCODER_GOOGLE) {
				ret = fetchGoogleAddresses(query, region, qualifier, minLat, minLng, maxLat, maxLng);
			}
			searching = false;
			if (ret != null) {
				List l = new ArrayList();
				// Results without a latitude are removed before caching.
				for (Object o : ret) {
					Address a = (Address)o;
					if (!a.hasLatitude()) l.add(a);
				}
				ret.removeAll(l);
			}
			// A null result is stored too, but a null entry reads as a cache miss above.
			addressCache.put(query, ret);
			lastAddresses = ret;
	    }
		return ret;
	}
	
	/**
	 * Queries the JSON geocoding endpoint named in resources, limited by the bounds, the region
	 * and, when non-empty, the qualifier as administrative area. Keeps at most 5 results, dropping
	 * excluded types and points outside the box. A parse error ends the loop and returns what was
	 * already built; a ClientProtocolException or IOException leaves json empty, which fails
	 * parsing and yields an empty list.
	 */
	private List fetchGoogleAddresses(String query, String region, String qualifier, double min_lat, double min_lng, double max_lat, double max_lng) {
		List ret = new ArrayList(10);
		String encodedQuery = query;
		try {
			encodedQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// %7C is the encoded pipe that separates the two bound corners and the component filters.
		String g_url = getContext().getString(R.string.geocode_url) + "?address=" + encodedQuery + "&bounds=" + min_lat + "," + min_lng + "%7C" + max_lat + "," + max_lng + "&region=" + region + "&components=country:" + region + (qualifier.length() > 0 ? "%7Cadministrative_area:" + qualifier : "");
		String json = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = null;
		try {
			httpget = new HttpGet(new URI(g_url.replace(' ', '+')));
		} catch (Exception e1) {
			Log.d(logTag, e1.toString());
		}
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			InputStream is = response.getEntity().getContent();
			json = StopDatabase.readStream(is);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		if (json != null) {
			// The trimmed uppercase query is compared with postcodes below.
			query = query.trim().toUpperCase();
			JSONObject j = new JSONObject();
	        try {
	            j = new JSONObject(json);
	            JSONArray ja = (JSONArray) j.get("results");
	            int m = Math.min(ja.length(), 5);
	            for(int i = 0; i < m; i++) {
	                j = ja.getJSONObject(i);
	        		JSONArray jt = (JSONArray) j.get("types");

	        		String type = jt.getString(0);
	        		boolean isValid =!excludedTypes.contains(type);
	        		double lat = 0;
	        		double lng = 0;
	        		if (isValid) {
		        		JSONObject loc = j.getJSONObject("geometry").getJSONObject("location");
		        		lat = loc.getDouble("lat");
		        		lng = loc.getDouble("lng");
	        			if (lat < min_lat || lng < min_lng || lat > max_lat || lng > max_lng) isValid = false;
	        		}
		        	if (isValid) {
		        		Address a = new Address(Locale.getDefault());
		        		a.setLatitude(lat);
		        		a.setLongitude(lng);
		                JSONArray jac = (JSONArray) j.get("address_components");
		                // Takes the first postal_code among the first three components. The
		                // feature name is set to it only when it starts with the query, so query
		                // ab1 and postcode AB1 2CD make the cursor builders use the postcode as
		                // the title.
		                int n = Math.min(jac.length(), 3);
	                	for(int k = 0; k < n; k++) {
			                JSONObject comp = jac.getJSONObject(k);
			        		jt = (JSONArray) comp.get("types");
			        		String code = jt.getString(0);
			        		if (!code.startsWith("postal_code")) {
			        			continue;
			        		}
			        		code = comp.getString("long_name");
		        			a.setPostalCode(code);
		        			if(code.startsWith(query)) {
		        				a.setFeatureName(code);
		        			}
		        			break;
	                	}
		                
		                type = j.getString("formatted_address");
		                splitAddressLines(type, 3, a);
		                ret.add(a);
		        	}
	            }
	        } catch (JSONException e) {
	        }
		}
		return ret;
	}

	/**
	 * Copies up to maxLines comma-separated parts into address lines, keeping leading spaces. With
	 * maxLines 3: "A, B" gives "A" and " B"; "A, B, C" also gives only "A" and " B", because the
	 * failing test leaves maxLines at 0 so the tail is skipped; "A" gives one line.
	 */
	private static void splitAddressLines(String commaSep, int maxLines, Address a) {
		int i = 0;
		int sIdx = 0;
		int eIdx = commaSep.indexOf(',', sIdx);
		// maxLines is decremented on every test, including the one that ends the loop
		while (maxLines-- > 0 && eIdx != -1) {
			a.setAddressLine(i, commaSep.substring(sIdx, eIdx));
			sIdx = eIdx + 1;
			eIdx = commaSep.indexOf(',', sIdx);
			i++;
		}
		if (maxLines > 0 && eIdx == -1 && sIdx < commaSep.length()) {
			a.setAddressLine(i, commaSep.substring(sIdx, commaSep.length()));
			i++;
		}
		if (i == 0) a.setAddressLine(i, commaSep);
	}

	/**
	 * The path segment is nine characters of latitude followed by longitude, both integer
	 * microdegrees: 051500000-000120000 gives 51.5 and -0.12; parse failures leave 0. Only
	 * successful lookups are cached. A failed lookup gives an empty cursor, an empty list gives an
	 * Unknown location row at the requested coordinates, and the row id is always 1.
	 */
	private Cursor buildReverseCursor(Uri uri) {
		MatrixCursor ret = new MatrixCursor(ADDRESS_COLUMNS);
		String query = uri.getLastPathSegment();
		int lat = 0, lng = 0;
		try { lat = Integer.parseInt(query.substring(0, 9));
			lng = Integer.parseInt(query.substring(9)); } catch (Exception e) { }

		List l = (List) reverseCache.get(query);
		if (l != null) lastReverseResults = l;
		else {
			if (geocoder == null) initGeocoder();
			lastReverseResults = null;
			if (geocoder != null) {
				try {
					lastReverseResults = geocoder.getFromLocation(lat/1e6, lng/1e6, 1);
					reverseCache.put(query, lastReverseResults);
				} catch (IllegalArgumentException e) {
				} catch (IOException e) { }
			}
		}

		if (lastReverseResults != null) {
			Object[] r = new Object[ADDRESS_COLUMNS.length];
			if (lastReverseResults.size() > 0) {
				Address a = (Address) lastReverseResults.get(0);
	    		r[0] = 1;
	    		String locl = a.getFeatureName();
	    		int offset = 0;
	    		if (locl != null && locl.equals(a.getPostalCode())) {
	    			r[1] = locl;
	    			if (a.getMaxAddressLineIndex() >= 0 && r[1].equals(a.getAddressLine(0))) offset = 1;
	    	    } else {
		    		if (a.getMaxAddressLineIndex() >= 0) {
		    			r[1] = a.getAddressLine(0);
		    			offset = 1;
		    	    }
	    	    }
	    		if (a.getMaxAddressLineIndex() >= offset) {
	    			StringBuilder b = new StringBuilder(a.getAddressLine(offset));
	    			int m = a.getMaxAddressLineIndex()-1;
	    			for(int j=offset+1; j < m && !a.getAddressLine(j).startsWith("London"); j++) {
	    				if (r[1].equals(a.getAddressLine(j))) continue;
	    				b.append(", ").append(a.getAddressLine(j));
	    			}
	    			r[2] = b.toString();
	    		} else {
	    			r[2] = "";
	    		}
	    		r[3] = Double.valueOf(a.getLatitude()*1e6).intValue();
	    		r[4] = Double.valueOf(a.getLongitude()*1e6).intValue();
			} else {
	    		r[0] = 1;
	    		r[1] = "Unknown location";
	    		r[2] = "";
	    		r[3] = lat;
	    		r[4] = lng;
			}
			ret.addRow(r);
		}
		return ret;
	}

	private void initGeocoder() {
		// Also loads the qualifier and region strings used to narrow forward lookups.
		geocoder = new Geocoder(getContext(), Locale.getDefault());
		qualifier = getContext().getString(R.string.geo_qual);
		region = getContext().getString(R.string.geo_region);
	}
	
}
