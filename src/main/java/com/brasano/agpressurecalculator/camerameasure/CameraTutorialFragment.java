package com.brasano.agpressurecalculator.camerameasure;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasano.agpressurecalculator.R;

/**
 * Page of the camera tutorial showing the image, header and footer of one step
 */
public final class CameraTutorialFragment extends Fragment {

    private int page; //keeps fragment page
    private TypedArray imageArray; //keeps image resource array
    private ImageView imageView;


    /**
     * Factory method for this fragment class. Constructs a new fragment for
     * the given page number.
     *
     * @param page Page number passed as integer
     * @return CameraTutorialFragment according to its page number
     */
    public static CameraTutorialFragment newInstance(int page) {
        CameraTutorialFragment fragment = new CameraTutorialFragment();
        Bundle b = new Bundle();
        b.putInt("page", page);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() is null.
        page = getArguments().getInt("page");
        // Obtained once here and recycled in onDestroy; it must not be read after that.
        imageArray = getResources().obtainTypedArray(R.array.listArray_cameraTutorialImage);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_camera_screen_slide_page, container, false);

        String[] stringArray_cameraHeader = getResources().getStringArray(R.array.listArray_cameraTutorialHeader); //get step header from array
        String[] stringArray_cameraFooter = getResources().getStringArray(R.array.listArray_cameraTutorialFooter); //get step description from array

        imageView = rootView.findViewById(R.id.imageView1);
        TextView tv_num = rootView.findViewById(R.id.tvGuideHeaderNumber);
        TextView tv_head = rootView.findViewById(R.id.tvGuideHeader);
        TextView tv_foot = rootView.findViewById(R.id.tvGuideFooter);

        // The drawable passed as default is used when the entry at page is not a resource
        // reference.
        int resourceId = imageArray.getResourceId(page, R.drawable.tutorial_img_01); //get the resource identifier for the corresponding step drawable
        imageView.setImageDrawable(getResources().getDrawable(resourceId));

        // Page 0 gives "01" and page 8 gives "09", but page 9 gives "010".
        String numberText = "0" + (page + 1); //specify the header number

        tv_num.setText(numberText);
        // The header and footer arrays need an entry for every page index.
        tv_head.setText(stringArray_cameraHeader[page]);
        // An empty footer string hides the footer view entirely.
        if (stringArray_cameraFooter[page].length() != 0) {
            tv_foot.setVisibility(View.VISIBLE); //display
            tv_foot.setText(stringArray_cameraFooter[page]);
        } else {
            tv_foot.setVisibility(View.GONE); //hide
        }

        return rootView; //return it
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Drops the drawable reference so the image can be freed with the fragment.
            imageView.setImageDrawable(null);
        }
        if (imageArray != null) {
            imageArray.recycle();
        }
    }
}
