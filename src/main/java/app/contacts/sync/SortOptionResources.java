/*
 * Holds two fixed arrays of string resource ids that name sort orders. The full array is the
 * simple one with the capital-letter option inserted second. Because of that, an index picked in
 * one array does not point to the same option in the other; for example, index 1 is author stars
 * in the simple array and capital letter in the full array.
 */
package app.contacts.sync;

import com.elnoren.study.contacts.R;

public class SortOptionResources {

	public static final int[] SORT_OPTIONS_SIMPLE = { R.string.pcenter_contents_DefaultOrder,
			R.string.pcenter_contents_SortbyAuthorStars,
			R.string.pcenter_contents_SortbyApplicationAmount,
			R.string.pcenter_contents_SortbyNotes, R.string.pcenter_contents_SortbyCollections,
			R.string.pcenter_contents_SortbyReadingHours };

	public static final int[] SORT_OPTIONS_FULL = { R.string.pcenter_contents_DefaultOrder,
			R.string.pcenter_contents_SortbyCapitalLetter,
			R.string.pcenter_contents_SortbyAuthorStars,
			R.string.pcenter_contents_SortbyApplicationAmount,
			R.string.pcenter_contents_SortbyNotes, R.string.pcenter_contents_SortbyCollections,
			R.string.pcenter_contents_SortbyReadingHours };

}
