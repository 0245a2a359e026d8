/*
 * Shows a filterable list of tractor files from a directory listing, holding File objects instead
 * of document ids. The constructor sorts the given array in place and copies it into files, the
 * shown list, and originalFiles, the full list. The filter scans originalFiles by file name and
 * publishResults replaces files, which getCount, getItem and getView then read. Each row splits
 * the name into section, model and id and takes its date from File.lastModified.
 */
package com.brasano.agpressurecalculator.mytractor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasano.agpressurecalculator.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class FileBrowserAdapter extends BaseAdapter implements Filterable
{
	List<File>          files;
	List<File>          originalFiles;
	private Filter filter;

	private final LayoutInflater   inflater;
	private final int              rowLayout;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	FileBrowserAdapter(Context context, File[] files)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rowLayout = R.layout.mytractor_browser_row;

		// Sorting reorders the caller's array; File ordering compares whole paths, which for files
		// from one directory orders them by name.
		Arrays.sort(files);

		this.files = new LinkedList<>(Arrays.asList(files));
		this.originalFiles = new LinkedList<>(Arrays.asList(files));
	}

	@Override
	public final int getCount()
	{
		return this.files.size();
	}

	@Override
	public final Filter getFilter()
	{
		if (this.filter == null)
		{
			this.filter = new FileNameFilter();
		}

		return this.filter;
	}

	@Override
	public final Object getItem(int position)
	{
		return this.files.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// The id is the position in the current filtered list, so it shifts when the filter
		// changes.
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
		deleteButton.setTag(position);

		LinearLayout sectionRoot = convertView.findViewById(R.id.llSectionRoot);

		File currentFile = this.files.get(position);
		// Only regular files get their texts, date and header visibility set here.
		if ((currentFile != null) && currentFile.isFile())
		{
			String   fileName = currentFile.getName();
			fileName = fileName.replace(".xml", "");
			fileName = fileName.trim();

			// The limit of 3 keeps extra underscores in the id part: "B_T5_r_2.xml" yields "B",
			// "T5" and "r_2".
			String[] infos  = fileName.split("_", 3);
			sectionTextView.setText(infos[0]);
			modelNameTextView.setText(infos[1]);
			idNameTextView.setText(infos[2]);

			Date date = new Date(currentFile.lastModified());
			dateTextView.setText(dateFormat.format(date));

			// Because the list is sorted, equal sections are adjacent, so the header shows only on
			// the first row of each section.
			if (position > 0)
			{
				String prevFileName = this.files.get(position - 1).getName();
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

	final class FileNameFilter extends Filter
	{
		@Override
		protected final FilterResults performFiltering(CharSequence prefix)
		{
			// Initiate our results object
			FilterResults results = new FilterResults();

			// If the original list is missing, copy the current items
			if (originalFiles == null)
			    originalFiles = new ArrayList<>(files);

			// No prefix is sent to filter by so we're going to send back the original array
			if ((prefix == null) || (prefix.length() == 0))
			{
				// An empty query returns a copy of the full list, so files and originalFiles stay
				// separate lists.
				List<File> list = new ArrayList<>(originalFiles);

				results.values = list;
				results.count = list.size();
			}
			else
			{
				// Compare lower case strings
				String         prefixString = prefix.toString().toLowerCase();

				// Local to have the array we're iterating through constant
				// for looping purposes
				final List<File> items = originalFiles;
				final int           count = items.size();

				final List<File>    newItems   = new ArrayList<>(count);

				// Iterate and compare
				for (int i = 0; i < count; i++)
				{
					// Only the file name is matched, case-insensitively and anywhere in it, so a
					// query cannot hit directory parts of the path.
					if (items.get(i)
						.getName()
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
		 * Runs on the UI thread; an empty result signals invalidation instead of a change.
		 */
		@Override
		protected final void publishResults(CharSequence prefix, FilterResults results)
		{
			// Get suggested objects from the results object and set to our adapter
			//noinspection unchecked
			files = (List<File>) results.values;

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
