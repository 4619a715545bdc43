/*
 * Keeps application data in four maps, null until filled, and returns ordered copies: non-system
 * apps by descending value, broken apps by ascending value, and malware apps by severity with only
 * the three worst levels kept. Each sorted getter builds a new LinkedHashMap so callers get a
 * fixed iteration order, which the underlying HashMaps do not give. Null maps pass through as
 * null.
 */
package com.orange.labs.diagmobile.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApplicationsStateVO {
	private static final String TAG = "DGM_ApplicationsStateVO";

	protected HashMap<String, String> brokenApps = null;
	protected HashMap<String, Long> nonSystemApps = null;
	protected HashMap<String, Long> systemApps = null;
	protected HashMap<String, String> malwareApps = null;
	/**
	 * Ranks severity strings by list position, from Trustworthy at index 0 to Malicious at 5.
	 * sortBySeverity compares these indexes, so reordering this list changes the malware ordering.
	 */
	private static ArrayList<String> severityLevel = new ArrayList<String>(
			Arrays.asList(new String[] { CellebriteConstants.Trustworthy,
					CellebriteConstants.Benign, CellebriteConstants.Moderate,
					CellebriteConstants.Suspicious,
					CellebriteConstants.Unwanted,
					CellebriteConstants.Malicious }));

	public boolean areAppsBroken() {
		return brokenApps != null && !brokenApps.isEmpty();
	}

	public boolean areAppsMalware() {
		return malwareApps != null && !malwareApps.isEmpty();
	}

	/**
	 * Copies the entries into a list and sorts it, swapping the operands when asc is false, then
	 * reinserts them into a LinkedHashMap so iteration follows the sorted order. For example,
	 * {a=30, b=10, c=20} with asc false gives a, c, b.
	 */
	private static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> sortByValue(
			Map<K, V> map, final boolean asc) {
		if (map == null) {
			return null;
		}

		List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(
				map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
				if (asc) {
					return (o1.getValue()).compareTo(o2.getValue());
				} else {
					return (o2.getValue()).compareTo(o1.getValue());
				}

			}
		});

		LinkedHashMap<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Orders entries by their value's index in severityLevel, highest first, then keeps only
	 * Suspicious, Unwanted and Malicious. For example, {x=Suspicious, y=Malicious, z=Benign} gives
	 * y, x, and z is dropped. A value not in the list gets index -1, sorts last and is dropped
	 * too.
	 */
	private static <K, V extends Comparable<? super String>> LinkedHashMap<K, String> sortBySeverity(
			Map<K, String> map) {
		if (map == null) {
			return null;
		}

		List<Map.Entry<K, String>> list = new LinkedList<Map.Entry<K, String>>(
				map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<K, String>>() {
			public int compare(Map.Entry<K, String> o1, Map.Entry<K, String> o2) {
				Integer o1Index = severityLevel.indexOf(o1.getValue());
				Integer o2Index = severityLevel.indexOf(o2.getValue());
				return o2Index.compareTo(o1Index);
			}
		});

		LinkedHashMap<K, String> result = new LinkedHashMap<K, String>();
		for (Map.Entry<K, String> entry : list) {
			if (entry.getValue().equals(CellebriteConstants.Unwanted)
					|| entry.getValue().equals(CellebriteConstants.Suspicious)
					|| entry.getValue().equals(CellebriteConstants.Malicious)) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	public LinkedHashMap<String, Long> getNonSystemAppsSortedBySize() {
		return nonSystemApps == null ? null : sortByValue(nonSystemApps, false);
	}

	public LinkedHashMap<String, String> getMalwareAppsSortedBySeverity() {
		return malwareApps == null ? null : sortBySeverity(malwareApps);
	}

	public LinkedHashMap<String, String> getBrokenAppsSortedByName() {
		return brokenApps == null ? null : sortByValue(brokenApps, true);
	}

	public HashMap<String, Long> getSystemApps() {
		return systemApps;
	}

	/**
	 * systemApps is not touched, so a system package still appears in getSystemApps after removal.
	 */
	public void removeApp(String packageName) {
		if (nonSystemApps != null) {
			nonSystemApps.remove(packageName);
		}
		if (brokenApps != null) {
			brokenApps.remove(packageName);
		}
		if (malwareApps != null) {
			malwareApps.remove(packageName);
		}
	}
}
