/*
 * Builds one page of a three-page onboarding sequence. newInstance stores a page index in the
 * fragment's arguments, and onCreateView reads it back to choose that page's image, title and body
 * text. Only page 2 shows the start button, and clicking it asks the hosting OnBoardingActivity to
 * show its alert dialog.
 */
package com.quanotra.mitube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quanotra.mitube.ui.BaseFragment;

public class OnBoardFragment extends BaseFragment {
    public final static String ARG_POSITION = "arg_position";

    /**
     * The index travels in the arguments Bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);

        Fragment fragment = new OnBoardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout root's layout_ attributes are not applied against the
        // container.
        View view = inflater.inflate(R.layout.layout_onboarding, null);


        ImageView imgOnBoard = view.findViewById(R.id.img_onboarding);
        TextView txtOnBoardTitle = view.findViewById(R.id.tv_onboarding_title);
        TextView txtOnBoardContent = view.findViewById(R.id.tv_onboarding_content);
        Button btnOnBoardStart =view.findViewById(R.id.btn_onboarding_start);

        Bundle args = getArguments();
        // Missing arguments or a missing key fall back to the first page.
        int position = 0;
        if (args != null) {
            position = args.getInt(ARG_POSITION, 0);
        }

        // An index outside 0 to 2 matches no case, so the views keep whatever the layout defines.
        switch (position) {
            case 0:
                imgOnBoard.setImageResource(R.drawable.img_onboard_1);
                txtOnBoardTitle.setText(R.string.tutorial_record_hd_videos);
                txtOnBoardContent.setText(R.string.tutorial_with_your_dashcam);

                // The start button stays hidden on the first two pages.
                btnOnBoardStart.setVisibility(View.GONE);

                break;
            case 1:

                imgOnBoard.setImageResource(R.drawable.img_onboard_2);
                txtOnBoardTitle.setText(R.string.tutorial_download_and_view);
                txtOnBoardContent.setText(R.string.tutorial_via_wifi_connection);

                btnOnBoardStart.setVisibility(View.GONE);

                break;
            case 2:
                imgOnBoard.setImageResource(R.drawable.img_onboard_3);
                txtOnBoardTitle.setText(R.string.tutorial_share_driving_moments);
                txtOnBoardContent.setText(R.string.tutorial_to_social_networks);

                btnOnBoardStart.setVisibility(View.VISIBLE);
                btnOnBoardStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getActivity() is null once the fragment is detached; the cast assumes
                        // the host is OnBoardingActivity and throws ClassCastException otherwise.
                        if (getActivity() != null) {
                            ((OnBoardingActivity) getActivity()).showAlertDialog();
                        }
                    }
                });
                break;
        }
        return view;
    }

}
