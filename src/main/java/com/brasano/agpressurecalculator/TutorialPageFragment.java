package com.brasano.agpressurecalculator;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class TutorialPageFragment extends Fragment {

	private ImageView imageView;
	private int page;
	private TypedArray imageIds;


	/**
	 * The page index goes into the arguments so it is still available when the system recreates
	 * the fragment.
	 */
	public static TutorialPageFragment newInstance(final int page) {

		// Instantiate a new fragment.
		TutorialPageFragment fragment = new TutorialPageFragment();

		// Supply fragment arguments.
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);

		return fragment;

	}



	@Override
	public final void onCreate(final Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// There are no arguments unless the fragment was built with newInstance, and then this
		// line throws.
		page = this.getArguments().getInt("page");
		// Kept until onDestroy, because onCreateView may run again for the same fragment.
		imageIds = getResources().obtainTypedArray(R.array.listArray_tutorialImage);

	}
	


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Inflate the page layout.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

		// Get all texts to display.
		String[] headers = getResources().getStringArray(R.array.listArray_tutorialHeader);
		String[] footers = getResources().getStringArray(R.array.listArray_tutorialFooter);

		// Get references to the views.
		imageView = rootView.findViewById(R.id.imageView1);
		TextView headerView = rootView.findViewById(R.id.tvGuideHeader);
		TextView footerView = rootView.findViewById(R.id.tvGuideFooter);

		// Load the appropriate image resource and text for the displayed wizard page.
		int rsImage = imageIds.getResourceId(page, R.drawable.tutorial_img_01);
		imageView.setImageDrawable(getResources().getDrawable(rsImage));
		headerView.setText(headers[page]);

		// Check if the wizard page has text to display in the footer. If not, hide the footer.
		if (footers[page].length() != 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setText(footers[page]);
		} else {
			footerView.setVisibility(View.GONE);
		}
		
		// Return the root view showing our page.
		return rootView;
		
	}
	
	
	
	@Override
	public final void onDestroy() {
		
		super.onDestroy();
		if (imageView != null) { imageView.setImageDrawable(null); }
		// A TypedArray must be recycled once and not used afterwards.
		if (imageIds != null) { imageIds.recycle(); }
		
	}
	
	

}
