/*
 * Backs a filterable list of saved tractor documents inside a storage-access tree. The constructor
 * sorts the names that key a name-to-document-id map and keeps two copies: allNames holds the full
 * list and displayNames holds what the list shows. The filter matches against allNames on a worker
 * thread, and publishResults swaps in a new displayNames, which getCount, getItem, getView and
 * getDocumentUri then read. getView splits each name into section, model and id, reads the
 * modified date through the document URI, and shows a section header only where the section
 * differs from the row above.
 */
package com.brasano.agpressurecalculator.mytractor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.brasano.agpressurecalculator.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DocumentBrowserAdapter extends BaseAdapter implements Filterable
{
	private String[] sortedKeys;

	List<String> allNames;
	List<String> displayNames;

	ContentResolver resolver;

	private Filter           filter;

	private final LayoutInflater   inflater;
	private final int              rowLayout;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private Uri                treeUri;
	private Map<String, String> documentIds;
	Context context;

	DocumentBrowserAdapter(
			Context context,
			Uri treeUri,
			Map<String, String> documentIds)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rowLayout = R.layout.mytractor_browser_row;

		this.treeUri = treeUri;
		this.documentIds = documentIds;

		// Keys are sorted in String natural order, which is case-sensitive: "Zeta_M_1.xml" sorts
		// before "alpha_M_1.xml".
		this.sortedKeys = this.documentIds.keySet()
										  .toArray(new String[0]);
		Arrays.sort(this.sortedKeys);

		// Two separate lists are kept so that replacing displayNames during filtering leaves the
		// full list intact for the next query.
		this.displayNames = new LinkedList<>(Arrays.asList(this.sortedKeys));
		this.allNames = new LinkedList<>(Arrays.asList(this.sortedKeys));

		this.resolver = context.getContentResolver();

		this.context = context;
	}

	/**
	 * Looks up the document id for the name at this position in the displayed list and builds its
	 * URI under the tree, so the position must refer to the list after any filtering.
	 */
	public final Uri getDocumentUri(int position)
	{
		String documentId = this.documentIds.get(this.getItem(position));
		return DocumentsContract.buildDocumentUriUsingTree(this.treeUri, documentId);
	}

	public final DocumentFile getDocumentFile(int position)
	{
		return DocumentFile.fromSingleUri(this.context, this.getDocumentUri(position));
	}

	@Override
	public final int getCount()
	{
		return this.displayNames.size();
	}

	@Override
	public final Filter getFilter()
	{
		if (this.filter == null)
		{
			this.filter = new DocumentNameFilter();
		}

		return this.filter;
	}

	@Override
	public final Object getItem(int position)
	{
		return this.displayNames.get(position);
	}

	/**
	 * The id is the position in the current list, so it changes whenever the filter changes the
	 * list.
	 */
	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflate the layout for this view if not available
		if (convertView == null)
		{
			convertView = inflater.inflate(this.rowLayout, parent, false);
		}

		TextView sectionTextView  = convertView.findViewById(R.id.tvBrancdSection);
		TextView modelNameTextView = convertView.findViewById(R.id.tvModelName);
		TextView idNameTextView = convertView.findViewById(R.id.tvIDName);
		TextView dateTextView = convertView.findViewById(R.id.tvDate);

		ImageButton deleteButton = convertView.findViewById(R.id.ibDelete);
		// The tag holds the row's position in the current, possibly filtered, list.
		deleteButton.setTag(position);

		LinearLayout sectionRoot = convertView.findViewById(R.id.llSectionRoot);

		String currentFileName = this.displayNames.get(position);

		if ((currentFileName != null) && (currentFileName.length() > 0))
		{
			String   fileName = currentFileName;
			fileName = fileName.replace(".xml", "");
			fileName = fileName.trim();

			// Names are expected as section_model_id.xml; the limit of 3 keeps any further
			// underscores in the id, so "A_M1_x_y.xml" gives "A", "M1" and "x_y".
			String[] infos  = fileName.split("_", 3);
			sectionTextView.setText(infos[0]);
			modelNameTextView.setText(infos[1]);
			idNameTextView.setText(infos[2]);

			// Each bind builds a DocumentFile and queries its modified time through the content
			// resolver.
			Date   date = new Date(this.getDocumentFile(position).lastModified());
			dateTextView.setText(this.dateFormat.format(date));

			// Sorting places names with the same section next to each other, so comparing only
			// with the previous row shows the header once per section: after "A_M1_1.xml", the row
			// "A_M2_2.xml" hides its header.
			if (position > 0)
			{
				String prevFileName = this.displayNames.get(position - 1);
				prevFileName = prevFileName.trim();
				String[] prevInfos = prevFileName.split("_", 3);
				if (infos[0].equals(prevInfos[0]))
				{
					sectionRoot.setVisibility(View.GONE);
				}
				else
				{
					sectionRoot.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				sectionRoot.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	final class DocumentNameFilter extends Filter
	{
		@Override
		protected final FilterResults performFiltering(CharSequence prefix)
		{
			// Initiate our results object
			FilterResults results = new FilterResults();

			// If the original list is missing, copy the current items
			if (allNames == null)
			    allNames = new ArrayList<>(displayNames);

			// No prefix is sent to filter by so we're going to send back the original array
			if ((prefix == null) || (prefix.length() == 0))
			{
				// An empty query restores the full sorted list as a fresh copy.
				List<String> list = new ArrayList<>(allNames);

				results.values = list;
				results.count = list.size();
			}
			else
			{
				// Compare lower case strings
				String         prefixString = prefix.toString().toLowerCase();

				// Local to have the array we're iterating through constant
				// for looping purposes
				final List<String> items = allNames;
				final int           count = items.size();

				final List<String>    newItems   = new ArrayList<>(count);

				// Iterate and compare
				for (int i = 0; i < count; i++)
				{
					// Matching is case-insensitive and by substring anywhere in the name, not only
					// at the start: "m2" matches "A_M2_7.xml".
					if (items.get(i)
							 .toLowerCase()
							 .contains(prefixString))  // content matches?
					{
						// Yes so add to our filtered list
						newItems.add(items.get(i));
					}
				}

				// Set and return
				results.values = newItems;
				results.count = newItems.size();
			}

			return results;
		}

		/**
		 * Runs on the UI thread; displayNames is replaced, and an empty result invalidates the
		 * data set instead of reporting a change.
		 */
		@Override
		protected final void publishResults(CharSequence prefix, FilterResults results)
		{
			// Get suggested objects from the results object and set to our adapter
			//noinspection unchecked
			displayNames = (List<String>) results.values;

			// Let the adapter know about the updated list
			if (results.count > 0)
			{
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}
	}
}
