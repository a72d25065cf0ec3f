/*
 * Builds at init a static genre tree from XML resources, in which each genre holds one default
 * drawable Image per size and layout ID, plus a map from lowercase genre names to alias IDs. The
 * get methods match a list of genres against that tree. They keep the images of the deepest
 * matching nodes in a size to layout to image-list structure, and fill sizes left empty with the
 * root genre's defaults. init must run first, because GENRES, ALIASES, SIZES, LAYOUTS and mdpi are
 * static state filled only there. Every image taken from the tree passes through klone() and is
 * then stamped by tag with its size, layout and genre path.
 */
package com.draratro.sel.espresso.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;

import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Image;
import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.util.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Images {
	
	private static final String TAG = "Images";
	
	/**
	 * Maps lowercased alias item text to the alias id attribute; filled by initAliases.
	 */
	private static final HashMap<String, String> ALIASES = new HashMap<String, String>();
	private static final SparseArray<String> SIZES = new SparseArray<String>();
	private static final SparseArray<String> LAYOUTS = new SparseArray<String>();
	/**
	 * True when screen density is at or below medium; it selects size-named drawables, and
	 * otherwise "large" is used for every size.
	 */
	private static boolean mdpi;
	
	/**
	 * Root of the genre tree built by initGenres; null until init runs.
	 */
	private static Genre GENRES;
	
	/**
	 * Returns a new list holding the same Image objects for the given size and layout, or an empty
	 * list when the layout is absent; the size must have an entry in images, because its result is
	 * dereferenced.
	 */
	public static ArrayList<Image> clone(int size, int layout, SparseArray<SparseArray<ArrayList<Image>>> images) {
		ArrayList<Image> rtrn = new ArrayList<Image>();
		SparseArray<ArrayList<Image>> layouts = images.get(size);
		
		if (layouts.size() > 0) {
			ArrayList<Image> selection = layouts.get(layout);
			if (selection != null) { rtrn.addAll(selection); }
		}
		
		return rtrn;
	}
	
	public static SparseArray<SparseArray<ArrayList<Image>>> get(List<Genre> genres) {
		// The outer key of rtrn is the size ID, and the inner key is the layout ID.
		SparseArray<SparseArray<ArrayList<Image>>> rtrn = get(genres, GENRES);
		
		// No genre matched the tree, so all of the root's defaults are used.
		if (rtrn.size() == 0) {
			append(rtrn, Images.GENRES);
			return rtrn;
		}
		
		// For each size the root defines but the matches left empty, the root's one image per
		// layout fills the gap; sizes that did match keep only their own images.
		for (int index = 0, size = GENRES.images().size(); index < size; index++) {
			int id = GENRES.images().keyAt(index);
			
			SparseArray<ArrayList<Image>> layouts = rtrn.get(id);
			if (layouts == null || layouts.size() == 0) {
				SparseArray<ArrayList<Image>> cloned = new SparseArray<ArrayList<Image>>();
				SparseArray<Image> defaults = Images.GENRES.images().get(id);
				
				for (int count = 0, limit = defaults.size(); count < limit; count++) {
					int layoutid = defaults.keyAt(count);
					ArrayList<Image> layout = new ArrayList<Image>();
					layout.add(tag(defaults.get(layoutid).klone(), GENRES, id, layoutid));
					
					cloned.append(layoutid, layout);
				}
				
				rtrn.append(id, cloned);
			}
		}
		
		return rtrn;
	}
	
	/**
	 * Copies the nested structure into new arrays and lists, but the Image objects themselves are
	 * shared with the input.
	 */
	public static SparseArray<SparseArray<ArrayList<Image>>> clone(SparseArray<SparseArray<ArrayList<Image>>> images) {
		SparseArray<SparseArray<ArrayList<Image>>> rtrn = new SparseArray<SparseArray<ArrayList<Image>>>();
		
		for (int sizes = 0, sizeCount = images.size(); sizes < sizeCount; sizes++) {
			int size = images.keyAt(sizes);
			SparseArray<ArrayList<Image>> layouts = images.valueAt(sizes);
			SparseArray<ArrayList<Image>> cloneLayouts = new SparseArray<ArrayList<Image>>();
			
			for (int layouts2 = 0, layoutCount = layouts.size(); layouts2 < layoutCount; layouts2++) {
				ArrayList<Image> clone = new ArrayList<Image>();
				ArrayList<Image> collect = layouts.valueAt(layouts2);
				for (Image image : collect) { clone.add(image); }
				
				int layout = layouts.keyAt(layouts2);
				cloneLayouts.append(layout, clone);
			}
			
			rtrn.append(size, cloneLayouts);
		}
		
		return rtrn;
	}
	
	/**
	 * Matches each genre separately against the children of genre and concatenates their results
	 * with merge.
	 */
	public static SparseArray<SparseArray<ArrayList<Image>>> get(List<Genre> genres, Genre genre) {
		SparseArray<SparseArray<ArrayList<Image>>> rtrn = new SparseArray<SparseArray<ArrayList<Image>>>();
		
		for (Genre Genre : genres) {
			Images.merge(rtrn, get(Genre, genre));
		}
		
		return rtrn;
	}
	
	/**
	 * Descends while entry's ids match. A child of genre whose id equals id(entry), ignoring case,
	 * is searched with each of entry's children, and that child's own images are added only if
	 * none of those match. Example: an entry Sports with child Soccer, against the tree Sports →
	 * Soccer, yields only Soccer's images, not Sports'.
	 */
	public static SparseArray<SparseArray<ArrayList<Image>>> get(Genre entry, Genre genre) {
		SparseArray<SparseArray<ArrayList<Image>>> rtrn = new SparseArray<SparseArray<ArrayList<Image>>>();
		
		if (genre == null) { return rtrn; }
		for (Genre gene : genre.children()) {
			String entryId = id(entry);
			if (gene.id().equalsIgnoreCase(entryId)) {
				SparseArray<SparseArray<ArrayList<Image>>> children = new SparseArray<SparseArray<ArrayList<Image>>>();
				
				for (Genre ent : entry.children()) {
					children = Images.merge(children, get(ent, gene));
				}
				
				if (children.size() == 0) { append(children, gene); }
				rtrn = Images.merge(rtrn, children);
			}
		}
		
		return rtrn;
	}
	
	/**
	 * Adds to images one tagged klone per size and layout of genre, creating any missing size and
	 * layout buckets; existing lists are extended, not replaced.
	 */
	private static void append(SparseArray<SparseArray<ArrayList<Image>>> images, Genre genre) {
		if (genre == null) { return; }
		SparseArray<SparseArray<Image>> genreImages = genre.images();
		
		for (int index = 0, indexCount = genreImages.size(); index < indexCount; index++) {
			int size = genreImages.keyAt(index);
			SparseArray<Image> layoutArray = genreImages.valueAt(index);
			
			SparseArray<ArrayList<Image>> selection = images.get(size);
			if (selection == null) {
				selection = new SparseArray<ArrayList<Image>>();
				images.put(size, selection);
			}
			
			for (int layout = 0, layoutCount = layoutArray.size(); layout < layoutCount; layout++) {
				int layoutID = layoutArray.keyAt(layout);

				ArrayList<Image> entries = selection.get(layoutID);
				if (entries == null) {
					entries = new ArrayList<Image>();
					selection.put(layoutID, entries);
				}

				Image image = layoutArray.valueAt(layout);
				entries.add(tag(image.klone(), genre, size, layoutID));
			}
		}
	}
	
	/**
	 * Prefers the name, mapped through ALIASES when its lowercase form is an alias item, and falls
	 * back to id() only when name is null; a null genre gives an empty string.
	 */
	public static String id(Genre genre) {
		if (genre == null) { return new String(); }

		String id = genre.id();
		if (genre.name() != null) {
			String selected = ALIASES.get(Strings.toLowerCaseEngCheck(genre.name()));
			if (selected == null) { selected = genre.name(); }
			id = selected;
		}
		
		return id;
	}
	
	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Must be set before initGenres, which reads it while naming drawables.
		mdpi = metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM;

		initAliases(context);
		initGenres(context);
	}
	
	private static void initAliases(Context context) {
		XmlResourceParser xml = context.getResources().getXml(CommonStringIds.XmlResources.ALIASES);
		
		try {
			String key = null;
			
			// key persists from the last alias start tag, so every following item maps to it until
			// the next alias; items that come before any alias are skipped.
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				if (type != XmlPullParser.START_TAG) { continue; }

				String name = xml.getName();
				if (name.equalsIgnoreCase("alias")) {
					key = xml.getAttributeValue(null, "id");
					continue;
				}
				
				if (name.equalsIgnoreCase("item") && key != null) {
					String item = Strings.toLowerCaseEngCheck(xml.nextText());
					ALIASES.put(item, key);
				}
			}
		}
		catch (XmlPullParserException | IOException exception) { }
		finally { xml.close(); }
	}
	
	private static void initGenres(Context context) {
		ArrayList<Pair<Integer, String>> sizes = stringsEnglish(context, CommonStringIds.ImageStrings.SIZE_IDS, CommonStringIds.ImageStrings.SIZE_ENGLISH_NAMES);
		ArrayList<Pair<Integer, String>> layouts = strings(context, CommonStringIds.ImageStrings.LAYOUT_IDS);
		// Path of genre ids from the root to the element being parsed; newGenre uses it to name
		// drawables and styles.
		ArrayList<String> genreList = new ArrayList<String>();
		
		for (Pair<Integer, String> pair : sizes) { Images.SIZES.append(pair.first, pair.second); }
		for (Pair<Integer, String> pair : layouts) { Images.LAYOUTS.append(pair.first, pair.second); }

		XmlResourceParser xml = context.getResources().getXml(CommonStringIds.XmlResources.GENRES_XML);
		try {
			Genre genre = null;
			Genre parent = null;

			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {

				if (type == XmlPullParser.START_TAG) {
					if (!xml.getName().equalsIgnoreCase("genre")) { continue; }

					genreList.add(xml.getAttributeValue(null, "id"));
					// The new genre is built while genreList still includes its own id, so its
					// name prefix covers the full path.
					genre = newGenre(genreList, context, sizes, layouts);

					if (parent != null) { parent.addChild(genre); }
					if (Images.GENRES == null) {
						Images.GENRES = genre;
						// This happens once, for the first genre element; the root's id then drops
						// out of every later path, so child drawables are named starting from the
						// first level below the root.
						genreList.remove(0); //The root genre is left out of the id path
					}
				} else if (type == XmlPullParser.END_TAG && xml.getName().equalsIgnoreCase("genre") && genre != null) {
					// The guard matters at the root's end tag, because the root's id was already
					// removed.
					if (genreList.size() > 0) { genreList.remove(genreList.size() - 1);	}
					
					genre = genre.parent();
				} else { continue; }
				
				// After a start tag, parent is the new genre; after an end tag, it is the
				// enclosing genre, so the next sibling attaches to the right node.
				parent = genre;
			}
		}
		catch (XmlPullParserException | IOException exception) { }
		finally { xml.close(); }
	}

	public static String layoutToString(int layout) {
		return LAYOUTS.get(layout);
	}
	
	/**
	 * Mutates and returns base; for each size and layout in append, the images are added to the
	 * end of base's list, so duplicates are kept.
	 */
	public static SparseArray<SparseArray<ArrayList<Image>>> merge(SparseArray<SparseArray<ArrayList<Image>>> base, SparseArray<SparseArray<ArrayList<Image>>> append) {
		SparseArray<SparseArray<ArrayList<Image>>> rtrn = base;
		
		for (int index = 0, indexCount = append.size(); index < indexCount; index++) {
			int id = append.keyAt(index);
			SparseArray<ArrayList<Image>> layouts = append.valueAt(index);
			if (rtrn.get(id) == null) { rtrn.append(id, new SparseArray<ArrayList<Image>>()); }
			
			for (int layout = 0, layoutCount = layouts.size(); layout < layoutCount; layout++) {
				int layoutID = layouts.keyAt(layout);
				if (rtrn.get(id).get(layoutID) == null) { rtrn.get(id).append(layoutID, new ArrayList<Image>()); }
				
				ArrayList<Image> images = layouts.valueAt(layout);
				for (Image image : images) { rtrn.get(id).get(layoutID).add(image); }
			}
		}
		
		return rtrn;
	}
	
	/**
	 * Example: path [a, b], size string "s" and layout "l" on a medium-density screen give
	 * drawable "a_b_s_l" and a style built as "Genre." plus a, b and s, each passed through
	 * Strings.toProperCase and joined with dots; an empty layout string drops the "_l" suffix.
	 */
	public static Genre newGenre(ArrayList<String> genreList, Context context, ArrayList<Pair<Integer, String>> sizes, ArrayList<Pair<Integer, String>> layouts) {
		String prefix = new String();
		String styles = new String("Genre.");
		
		for (String string : genreList) {
			prefix = prefix + string + "_";
			styles = styles + Strings.toProperCase(string) + ".";
		}
		
		// The genre's id is the last element of the path.
		Genre genre = new Genre((genreList.size() > 0) ? genreList.get(genreList.size() -1) : prefix);
		
		Resources resources = context.getResources();
		for (Pair<Integer, String> size : sizes) {
			SparseArray<Image> sizeArray = new SparseArray<Image>();
			genre.images().append(size.first, sizeArray);
			
			for (Pair<Integer, String> layout : layouts) {
				String name = prefix + (mdpi ? size.second : "large") + ((layout.second.length() > 0) ? "_" + layout.second : "");
				// getIdentifier returns 0 when no resource of that name exists, and the Image then
				// holds 0.
				int image = resources.getIdentifier(name, "drawable", context.getPackageName());
				
				String style = styles + Strings.toProperCase(size.second);
				int theme = resources.getIdentifier(style, "style", context.getPackageName());
				
				Image genreImage = new Image(image);
				genreImage.data().putInt("style", theme);
				genreImage.uri(name);
				
				sizeArray.append(layout.first, genreImage);
			}
		}
		
		return genre;
	}
	
	public static String sizeToString(int size) {
		return SIZES.get(size);
	}
	
	/**
	 * Resolves each resource ID in the typed array to its string, skips entries without a resource
	 * ID, and recycles the array.
	 */
	public static ArrayList<Pair<Integer, String>> strings(Context context, int array) {
		ArrayList<Pair<Integer, String>> rtrn = new ArrayList<Pair<Integer, String>>();
		Resources resources = context.getResources();
		TypedArray indexes = resources.obtainTypedArray(array);
		
		for (int index = 0, indexCount = indexes.length(); index < indexCount; index++) {
			int contentID = indexes.getResourceId(index, 0);
			if (contentID == 0) { continue; }
			
			Pair<Integer, String> pair = new Pair<Integer, String>(contentID, resources.getString(contentID));
			rtrn.add(pair);
		}
		
		indexes.recycle();
		return rtrn;
	}
	
	/**
	 * Takes resource IDs from array and the string at the same index from englishArray, so the two
	 * arrays must line up index by index.
	 */
	public static ArrayList<Pair<Integer, String>> stringsEnglish(Context context, int array, int englishArray) {
		ArrayList<Pair<Integer, String>> rtrn = new ArrayList<Pair<Integer, String>>();
		Resources resources = context.getResources();
		TypedArray indexes = resources.obtainTypedArray(englishArray);
		TypedArray engindex = resources.obtainTypedArray(array);
		
		for (int index = 0, indexCount = engindex.length(); index < indexCount; index++) {						
			int contentID = engindex.getResourceId(index, 0);
			if (contentID == 0) { continue; }
			
			Pair<Integer, String> pair = new Pair<Integer, String>(contentID, indexes.getString(index));
			indexes.getString(index);
			rtrn.add(pair);
		}
		
		engindex.recycle();
		indexes.recycle();
		return rtrn;
	}
	
	private static Image tag(Image image, Genre genre, int size, int layout) {
		// Produces, for example, "s:l:b:a:root": the size and layout names, then genre ids from
		// the leaf up to the root, with the trailing colon cut off.
		String string = new String(Images.sizeToString(size) + ":" + layoutToString(layout) + ":");
		
		image.size(size);
		image.data().putInt("layout", layout);
		
		while (genre != null) {
			string = string + genre.id() + ":";
			genre = genre.parent();
		}
		
		image.data().putString("tag", string.substring(0, string.length() - 1));
		return image;
	}

}
