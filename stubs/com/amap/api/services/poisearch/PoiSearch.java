/*
 * Stand-in for AMap's POI search (a server): it searches the POIs that its caller has put into pois
 * (nothing is preset), keeping those whose type code is one of the query's '|'-separated codes and
 * that lie within the bound's radius, one page of them. The answer (code 1000) is posted to the main
 * thread, as a real search answers later.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {

	/** The POIs that a search can find. */
	public static final List<PoiItem> pois = new ArrayList<>();

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String category;
		private int pageSize = 20;
		private int pageNum;

		/**
		 * Keyword and city are ignored; AMap's search also filters by them.
		 */
		public Query(String keyWord, String category, String city) {
			this.category = category;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		List<String> types = Arrays.asList(query.category.split("\\|"));
		ArrayList<PoiItem> found = new ArrayList<>();
		for (PoiItem poi : pois) {
			if (types.contains(poi.getTypeCode()) && (bound == null || distance(bound.center, poi.getLatLonPoint()) <= bound.radius)) {
				found.add(poi);
			}
		}
		int from = Math.min(found.size(), query.pageNum * query.pageSize);
		final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(result, 1000);
			}
		});
	}

	private static float distance(LatLonPoint a, LatLonPoint b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
	}
}
