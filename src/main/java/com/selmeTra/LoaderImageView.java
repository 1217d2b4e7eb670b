/*
 * A LinearLayout that holds a rotating spinner and an image and shows one of them, or neither, at
 * a time. The constructor reads an optional drawable name from the layout attributes, builds both
 * child views and starts in the hidden state. setSpinnerDrawable starts the rotation and shows the
 * spinner, setImageDrawable stops it and reveals the image, and hideAllDrawable shows neither.
 */
package com.selmeTra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LoaderImageView extends LinearLayout {

    private Context mContext;

    private ImageView mImage;
    private ImageView mSpinner;
    /**
     * Turns the spinner once about its center every 1000 ms at constant speed, repeating without
     * end.
     */
    Animation mRotateAnimation;

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the unnamespaced "image" attribute as a drawable resource name, which may be null.
        instantiate(context, attrs.getAttributeValue(null, "image"));
    }

    private void instantiate(Context context, String image) {

        mContext = context;

        mImage = new ImageView(mContext);
        mImage.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // getIdentifier returns 0 when no drawable has that name, and the image is then left
        // blank, as it is when no name is given.
        int resource = image == null ? 0 : getResources().getIdentifier(image, "drawable", context.getPackageName());

        if (resource != 0)
            mImage.setImageDrawable(getResources().getDrawable(resource));

        mSpinner = new ImageView(mContext);
        mSpinner.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mSpinner.setImageResource(R.drawable.loading_gris);
        mSpinner.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Pivots of 0.5 relative to self put the rotation center at the middle of the spinner, so
        // it spins in place.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(1000);

        // Starts hidden before the children are added, with the spinner INVISIBLE and the image
        // GONE.
        hideAllDrawable();

        // The spinner is added first, so it comes before the image in the layout order.
        addView(mSpinner);
        addView(mImage);
    }

    /**
     * Takes no drawable: it only reveals the image chosen in instantiate and stops the spinner
     * animation.
     */
    public void setImageDrawable() {

        mSpinner.clearAnimation();
        mSpinner.setVisibility(View.GONE);
        mImage.setVisibility(View.VISIBLE);
    }

    public void setSpinnerDrawable() {

        mSpinner.startAnimation(mRotateAnimation);
        mSpinner.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
    }

    public void hideAllDrawable() {

        mSpinner.clearAnimation();
        // INVISIBLE, unlike GONE, keeps the spinner's space in the layout while nothing is shown.
        mSpinner.setVisibility(View.INVISIBLE);
        mImage.setVisibility(View.GONE);
    }
}
