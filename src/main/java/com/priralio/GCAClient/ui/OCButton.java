/*
 * A compound button that inflates a layout with optional images above, left of, right of and below
 * a caption, and sets it up from styled XML attributes. The attribute constructor reads caption,
 * size, colour, four drawables, image size and padding into fields, then initView inflates the
 * layout, finds the child views and shows or hides each image slot depending on whether its
 * drawable was given. Pressed, enabled and selected states are copied to the children by hand so
 * their own state lists change with the container. The alpha methods dim or restore the
 * background, images and text together.
 */
package com.priralio.GCAClient.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralio.GCAClient.R;

public class OCButton extends LinearLayout {

    /**
     * Image size in pixels from the attributes; it is applied only when both width and height are
     * above 0, otherwise the inflated layout's sizes are kept.
     */
    private float mImageWidth = 0;
    private float mImageHeight = 0;
    private float mDrawablePadding = 0;
    /**
     * Caption size in pixels, later applied with COMPLEX_UNIT_PX; 15 stays when the attribute is
     * absent.
     */
    private float mCaptionSize = 15;
    /**
     * Plain text colour, used only when mTextColorStateList is null.
     */
    private int mTextColor;

    private String mCaption;
    private ColorStateList mTextColorStateList;

    private Drawable mTopDrawable;
    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;
    private Drawable mBottomDrawable;

    private ImageView mTopImage;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private ImageView mBottomImage;
    private TextView mText;
    private LinearLayout mTopLayout;
    private LinearLayout mMiddleLayout;
    private LinearLayout mBottomLayout;

    /**
     * Without attributes every drawable and the caption stay null, so initView hides all image
     * slots and sets a null caption.
     */
    public OCButton(Context context) {
        super(context);
        initView(context);
    }

    public OCButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the OCButton styleable: 0 caption, 1 size, 2 colour, 3
        // top, 4 bottom, 5 left, 6 right, 7 and 8 image width and height, 9 padding.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.OCButton);

        mCaption = a.getString(0);
        mCaptionSize = a.getDimension(1,
                mCaptionSize);

        // Index 2 is tried as a colour state list first; only when that is null is it read as a
        // single colour, defaulting to white.
        mTextColorStateList = a.getColorStateList(2);
        if (mTextColorStateList == null) {
            mTextColor = a.getColor(2, Color.WHITE);
        }
        mTopDrawable = a.getDrawable(3);
        mLeftDrawable = a.getDrawable(5);
        mRightDrawable = a.getDrawable(6);
        mBottomDrawable = a.getDrawable(4);

        mImageWidth = a.getDimension(7,
                mImageWidth);
        mImageHeight = a.getDimension(8,
                mImageHeight);

        mDrawablePadding = a.getDimension(9,
                mDrawablePadding);

        // Must run after the fields are read, because initView pushes them into the inflated
        // children.
        initView(context);
    }

    /**
     * A disabled button forces false, so its children never show a pressed look.
     */
    private void setChildrenPressed(boolean pressed) {
        if (isEnabled() == false) {
            pressed = false;
        }
        if (mTopImage != null) {
            mTopImage.setPressed(pressed);
        }
        if (mLeftImage != null) {
            mLeftImage.setPressed(pressed);
        }
        if (mRightImage != null) {
            mRightImage.setPressed(pressed);
        }
        if (mBottomImage != null) {
            mBottomImage.setPressed(pressed);
        }
        if (mText != null) {
            mText.setPressed(pressed);
        }
    }

    private void initView(Context context) {

        // Being clickable makes the base onTouchEvent consume ACTION_DOWN, so the later UP or
        // CANCEL reaches onTouchEvent and clears the pressed children.
        setClickable(true);
        setFocusable(true);
        // With attachToRoot true the layout's views are added under this view and the root is
        // returned, so the lookups below search this button.
        final View widget = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ocbutton_layout, this, true);

        mTopLayout = (LinearLayout) widget.findViewById(R.id.top_container);
        mTopImage = (ImageView) widget.findViewById(R.id.top_image);

        mMiddleLayout = (LinearLayout) widget.findViewById(R.id.middle_container);
        mLeftImage = (ImageView) widget.findViewById(R.id.left_image);
        mText = (TextView) widget.findViewById(R.id.text);
        mRightImage = (ImageView) widget.findViewById(R.id.right_image);

        mBottomLayout = (LinearLayout) widget.findViewById(R.id.bottom_container);
        // The bottom image is taken as the first child of its container rather than by id.
        mBottomImage = (ImageView) mBottomLayout.getChildAt(0);

        // Top and bottom slots hide their whole container, while left and right hide only the
        // image, since they share the middle row with the caption.
        if (mTopDrawable != null) {
            mTopImage.setImageDrawable(mTopDrawable);
            mTopLayout.setVisibility(View.VISIBLE);

            if ((mImageWidth > 0) && (mImageHeight > 0)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopImage
                        .getLayoutParams();
                // The cast truncates, so a 24.7px dimension becomes 24.
                layoutParams.width = (int) mImageWidth;
                layoutParams.height = (int) mImageHeight;

                mTopImage.setLayoutParams(layoutParams);
            }
        } else {
            mTopLayout.setVisibility(View.GONE);
        }

        if (mLeftDrawable != null) {
            mLeftImage.setImageDrawable(mLeftDrawable);
            mLeftImage.setVisibility(View.VISIBLE);

            if ((mImageWidth > 0) && (mImageHeight > 0)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLeftImage
                        .getLayoutParams();
                layoutParams.width = (int) mImageWidth;
                layoutParams.height = (int) mImageHeight;

                // Only the left image gets the drawable padding, as a right margin between it and
                // the caption; 8px padding gives rightMargin 8.
                if (mDrawablePadding > 0) {
                    layoutParams.rightMargin = (int) mDrawablePadding;
                }

                mLeftImage.setLayoutParams(layoutParams);
            }
        } else {
            mLeftImage.setVisibility(View.GONE);
        }

        if (mRightDrawable != null) {
            mRightImage.setImageDrawable(mRightDrawable);
            mRightImage.setVisibility(View.VISIBLE);

            if ((mImageWidth > 0) && (mImageHeight > 0)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRightImage
                        .getLayoutParams();
                layoutParams.width = (int) mImageWidth;
                layoutParams.height = (int) mImageHeight;

                mRightImage.setLayoutParams(layoutParams);
            }
        } else {
            mRightImage.setVisibility(View.GONE);
        }

        mText.setText(mCaption);
        // getDimension already returned pixels, so the pixel unit avoids scaling the size a second
        // time.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCaptionSize);
        if (mTextColorStateList != null) {
            mText.setTextColor(mTextColorStateList);
        } else {
            mText.setTextColor(mTextColor);
        }

        if (mBottomDrawable != null) {
            mBottomImage.setImageDrawable(mBottomDrawable);
            mBottomLayout.setVisibility(View.VISIBLE);

            if ((mImageWidth > 0) && (mImageHeight > 0)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBottomImage.getLayoutParams();
                layoutParams.width = (int) mImageWidth;
                layoutParams.height = (int) mImageHeight;

                mBottomImage.setLayoutParams(layoutParams);
            }
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Children are marked pressed on touch down and cleared on up, cancel or outside,
                // before the base class handles click and state.
                setChildrenPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setChildrenPressed(false);
                break;
        }

        // The result of the base class decides whether later events of the gesture arrive here.
        return super.onTouchEvent(event);
    }

    /**
     * Changes only the image, not visibility, so a slot hidden in initView stays hidden after this
     * call.
     */
    public void setBottomImage(int resid) {
        if (mBottomImage != null) {
            mBottomImage.setImageResource(resid);
        }
    }

    /**
     * Undoes setEnableAlpha: 0xFF is full opacity, and the stored colour or state list is restored
     * on the caption.
     */
    public void setDisableAlpha() {
        /* 선택 상태가 끝난 경우 alpha value 원래대로 변경 */
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setAlpha(0xFF);
        }
        if (mTopImage != null) {
            mTopImage.setAlpha(0xFF);
        }
        if (mLeftImage != null) {
            mLeftImage.setAlpha(0xFF);
        }
        if (mRightImage != null) {
            mRightImage.setAlpha(0xFF);
        }
        if (mBottomImage != null) {
            mBottomImage.setAlpha(0xFF);
        }
        if (mText != null) {
            if (mTextColorStateList != null) {
                mText.setTextColor(mTextColorStateList);
            } else {
                mText.setTextColor(mTextColor);
            }

        }
    }

    /**
     * The alpha, 0 to 255, goes to the background and every image, and the caption gets a single
     * colour, so its colour state list stops applying until setDisableAlpha runs.
     */
    public void setEnableAlpha(int alpha, int textcolr) {
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        if (mTopImage != null) {
            mTopImage.setAlpha(alpha);
        }
        if (mLeftImage != null) {
            mLeftImage.setAlpha(alpha);
        }
        if (mRightImage != null) {
            mRightImage.setAlpha(alpha);
        }
        if (mBottomImage != null) {
            mBottomImage.setAlpha(alpha);
        }
        if (mText != null) {
            mText.setTextColor(textcolr);
        }
    }

    @Override
    public void setEnabled(boolean v) {
        // Children are enabled or disabled too so their state drawables show the disabled look;
        // setChildrenPressed also reads this flag.
        super.setEnabled(v);

        if (mTopImage != null) {
            mTopImage.setEnabled(v);
        }

        if (mLeftImage != null) {
            mLeftImage.setEnabled(v);
        }

        if (mRightImage != null) {
            mRightImage.setEnabled(v);
        }

        if (mBottomImage != null) {
            mBottomImage.setEnabled(v);
        }
        if (mText != null) {
            mText.setEnabled(v);
        }

    }

    public void setLeftImage(int resid) {
        if (mLeftImage != null) {
            mLeftImage.setImageResource(resid);
        }
    }

    public void setRightImage(int resid) {
        if (mRightImage != null) {
            mRightImage.setImageResource(resid);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected state is copied to each child so their selector drawables and colours follow
        // the container.
        super.setSelected(selected);

        if (mTopImage != null) {
            mTopImage.setSelected(selected);
        }

        if (mLeftImage != null) {
            mLeftImage.setSelected(selected);
        }

        if (mRightImage != null) {
            mRightImage.setSelected(selected);
        }

        if (mBottomImage != null) {
            mBottomImage.setSelected(selected);
        }
        if (mText != null) {
            mText.setSelected(selected);
        }
    }

    public void setText(String text) {
        // No null check is needed here, because both constructors run initView, which assigns
        // mText.
        mText.setText(text);
    }

    public void setTopImage(int resid) {
        if (mTopImage != null) {
            mTopImage.setImageResource(resid);
        }
    }
}
