/*
 * Lays out child views in left-to-right rows that wrap when the next child would pass the
 * available width, when a row already holds the item limit, or when a child is tagged "newLine".
 * onMeasure and onLayout apply the same break rules, so the measured size follows the same rows
 * that are placed. Both take the row width from AppGlobals.mainMenu.innerWidth, capped by
 * maxWidth. onLayout fills the shared row lists, then places each row using the layout's gravity
 * for row alignment and block offset, and each child's FlowLayoutParams gravity inside its row.
 */
package com.tormezo.astrology.Interfaces;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowLayout can be seen as a ViewGroup that acts like a LinearLayout with multiple rows.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {
  /**
   * Per-row results of the first pass in onLayout, kept in step by index: the children of each
   * row, its tallest child height including margins, and its left start after horizontal gravity
   * and left padding.
   */
  private final List<List<View>> lineViews;
  private final List<Integer> lineHeights;
  private final List<Integer> lineOffsets;

  /**
   * When true, onLayout ends by calling positionPanel, which relies on the measured size already
   * set by onMeasure.
   */
  public boolean needsReposition = false;
  /**
   * A maxWidth of -1 means no cap; any other value lowers the row width limit in both onMeasure
   * and onLayout.
   */
  public int maxWidth = -1, maxHeight = -1;
  /**
   * When limitItems is set, a row breaks once it holds maxItemsPerLine counted children; both
   * values change through setItemLimit.
   */
  private boolean limitItems = true;
  private int maxItemsPerLine = 5;
  private int gravity;

  private static boolean supportsRelativeGravity() {
    return android.os.Build.VERSION.SDK_INT >= 14;
  }

  public FlowLayout(final Context context) {
    this(context, null);
  }

  public FlowLayout(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowLayout(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    lineViews = new ArrayList<List<View>>();
    lineHeights = new ArrayList<Integer>();
    lineOffsets =new ArrayList<Integer>();

    setWillNotDraw(false);
    setVerticalScrollBarEnabled(true);

    // Default alignment is top and start; plain LEFT is used below API 14, where relative gravity
    // constants do not exist.
    gravity = Gravity.TOP | (supportsRelativeGravity() ? Gravity.START : Gravity.LEFT);

    // Only attribute index 0 of the styleable is read; values of 0 or less keep the default, and a
    // positive value goes through setGravity, which fills in any missing axis.
    final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.FlowLayout, defStyle, 0);
    try {
      final int gravity = typedArray.getInt(0, -1);
      if (gravity > 0) {
        setGravity(gravity);
      }
    } finally {
      typedArray.recycle();
    }
  }

  /**
   * Returns true for the String tag "newLine", false for any other String, and the incoming result
   * when the tag is null or not a String (the cast failure is swallowed). Callers pass a flag that
   * was reset after the last break, so it comes in false.
   */
  private boolean isNewLineTag(boolean result, View view) {
    try {
      String tag = (String) view.getTag();
      if (tag != null)
        result = tag.equals("newLine");
    }
    catch (Exception ex){

    }


    return result;
  }


  public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
    return new FlowLayoutParams(getContext(), attrs);
  }

  /**
   * Convert provided layout params to {@code FlowLayoutParams}.
   */
  protected FlowLayoutParams createLayoutParams(LayoutParams layoutParams) {
    return new FlowLayoutParams(layoutParams);
  }


  /**
   * Places the panel beside the main menu from its own measured size and a gap unit d. Portrait: x
   * = d and the bottom edge 2d above menuY. Landscape: the right edge 2d left of menuX and the
   * bottom d above panelHeight. Example: portrait, d = 4, menuY = 900, height 200 gives y = 900 -
   * 8 - 200 = 692.
   */
  public void positionPanel() {
    int
            w = getMeasuredWidth(),
            h = getMeasuredHeight(),
            d = (int) DisplayScale.strokeUnit,
            x, y;
    int orientation = AppGlobals.mainActivity.getResources().getConfiguration().orientation;

    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      x = d;
      y = AppGlobals.mainMenu.menuY - d*2 - h;
    }
    else {
      x = AppGlobals.mainMenu.menuX - d*2 - w;
      y =  AppGlobals.mainMenu.panelHeight - d*1 - h;
    }

    setX(x);
    setY(y);
  }


  /**
   * Takes effect at the next measure and layout; no layout is requested here.
   */
  public void setItemLimit(boolean limit, int maxItemPerLine) {
    limitItems = limit;
    maxItemsPerLine = maxItemPerLine;
  }

  /**
   * Children added without params get MATCH_PARENT on both sides, so onMeasure makes them a full
   * row wide.
   */
  protected FlowLayoutParams defaultLayoutParams() {
    return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return defaultLayoutParams();
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return createLayoutParams(attrs);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
    return createLayoutParams(layoutParams);
  }

  public int getGravity() {
    return gravity;
  }

  @Override
  protected void onLayout(boolean onChildrenChanged, int left, int top, int right, int bottom) {
    int lineWidth = 0;
    int lineHeight = 0;


    // The row lists are rebuilt from scratch on every layout pass.
    lineViews.clear();
    lineHeights.clear();
    lineOffsets.clear();
    // Row width comes from the main menu's inner width, not from the bounds passed in; the inner
    // height is used only for vertical gravity.
    int width = AppGlobals.mainMenu.innerWidth;

    int height = AppGlobals.mainMenu.innerHeight;
    if (maxWidth != -1) {
      width = Math.min(width, maxWidth);
    }
    // Share of a row's spare width placed before its first child: 0 for left or start, 0.5 for
    // centre, 1 for right or end. Example: width 600, a centred row 400 wide, gives an offset of
    // 100 plus left padding.
    float multiplier = 0;
    int clLinesHeight = getPaddingTop();
    // This local list shadows the field, which is reached as this.lineViews; it collects the row
    // being filled.
    List<View> lineViews = new ArrayList<View>();
    int itemsPerLine = 0;

    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
      case Gravity.RIGHT:
        multiplier = 1;
        break;
      case Gravity.CENTER_HORIZONTAL:
        multiplier = 0.5f;
        break;
    }

    boolean addNewLine = false;

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }

      FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

      addNewLine = isNewLineTag(addNewLine, child);

      // The row closes before the current child when that child would overflow, when the limit is
      // already reached, or when the child is tagged newLine. Example: with limit 5, a newLine
      // child sets the count to -1 and the increment brings it to 0, so five more children still
      // fit after it.
      if ((lineWidth + childWidth > width) || (limitItems && itemsPerLine == maxItemsPerLine) || addNewLine) {
        // a "newLine" tagged child does not count towards the item limit
        itemsPerLine = addNewLine ? -1 : 0;
        addNewLine = false;

        lineHeights.add(lineHeight);
        this.lineViews.add(lineViews);
        lineOffsets.add((int) (((width - lineWidth) * multiplier)) + getPaddingLeft());

        clLinesHeight += lineHeight;
        lineHeight = 0;
        lineWidth = 0;
        lineViews = new ArrayList<View>();
      }

      itemsPerLine++;

      lineWidth += childWidth;
      lineHeight = Math.max(lineHeight, childHeight);
      lineViews.add(child);
    }

    // The open row is always recorded, so there is at least one row even with no visible children.
    lineHeights.add(lineHeight);
    this.lineViews.add(lineViews);
    lineOffsets.add((int) (((width - lineWidth) * multiplier)) + getPaddingLeft());

    clLinesHeight += lineHeight;

    // Vertical gravity shifts the whole block of rows within the menu's inner height: half the
    // spare height for centre, all of it for bottom. Example: height 500 with rows and top padding
    // totalling 300 gives a shift of 100 for centre; the shift is negative when the rows are
    // taller.
    int verticalMultiplier = 0;
    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.CENTER_VERTICAL:
        verticalMultiplier = 1;
        break;
      case Gravity.BOTTOM:
        verticalMultiplier = 2;
        break;
    }
    int relativeTopPos = 0;
    switch (verticalMultiplier) {
      case 1:
        relativeTopPos = (height - clLinesHeight) / 2;
        break;
      case 2:
        relativeTopPos = (height - clLinesHeight);
        break;
    }

    int linesSize = this.lineViews.size();
    int lineTop = getPaddingTop();

    for (int i = 0; i < linesSize; i++) {
      int layoutSpaceHeight = lineHeights.get(i);
      List<View> lineView = this.lineViews.get(i);
      int lineLeft = lineOffsets.get(i);

      int lineViewsSize = lineView.size();
      for (int j = 0; j < lineViewsSize; j++) {
        View child = lineView.get(j);
        if (child.getVisibility() == GONE) {
          continue;
        }
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

        // MATCH_PARENT-height children are measured again to the row height minus their vertical
        // margins; their width is exact for MATCH_PARENT or a fixed size and at most lineWidth for
        // wrap content.
        if (lp.height == LayoutParams.MATCH_PARENT) {
          int childWidth = 0;
          int childWidthMode = MeasureSpec.EXACTLY;
          if (lp.width == LayoutParams.MATCH_PARENT) {
            childWidth = lineWidth;
          } else if (lp.width >= 0) {
            childWidth = lp.width;
          } else  {
            childWidth = lineWidth;
            childWidthMode = MeasureSpec.AT_MOST;
          }
          int childHeightMode = MeasureSpec.EXACTLY;
          int childHeight = layoutSpaceHeight - lp.topMargin - lp.bottomMargin;
          child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode), MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));
        }

        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        int lpHorizontalGravity = lp.gravity;
        int childTopPosition = 0;
        // Per-child gravity moves a child only within its row and only for exactly TOP,
        // CENTER_VERTICAL, CENTER or BOTTOM; combined values such as TOP|LEFT and the default -1
        // leave it at the row top.
        if (Gravity.isVertical(lpHorizontalGravity)) {
          switch (lpHorizontalGravity) {
            case Gravity.TOP:
              childTopPosition = 0;
              break;
            case Gravity.CENTER_VERTICAL:
            case Gravity.CENTER:
              childTopPosition = (layoutSpaceHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
              break;
            case Gravity.BOTTOM:
              childTopPosition = (layoutSpaceHeight - childHeight - lp.topMargin - lp.bottomMargin);
              break;
          }
        }

        int childStartPosition = lineLeft + lp.leftMargin;
        int childLeft = childStartPosition;
        int childRight = childLeft + childWidth;
        int childBottom = lineTop + childTopPosition + childHeight + lp.topMargin;
        int childTop = lineTop + childTopPosition + lp.topMargin;
        // Both edges get the block shift from vertical gravity; each child then advances lineLeft
        // by its width plus horizontal margins.
        child.layout(childLeft, childTop + relativeTopPos, childRight, childBottom  + relativeTopPos);
        lineLeft += childWidth + lp.leftMargin + lp.rightMargin;
      }

      lineTop += layoutSpaceHeight;
    }
    if (needsReposition) {
      positionPanel();
    }
  }

  /**
   * Measures children and sums rows with the same break rules as onLayout: the width is the widest
   * row plus horizontal padding, the height is vertical padding plus each row's tallest child with
   * margins. The row limit comes from mainMenu.innerWidth capped by maxWidth, and the result is
   * set without resolving against the parent's specs.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int sizeWidth = AppGlobals.mainMenu.innerWidth;
    int height = AppGlobals.mainMenu.innerHeight;

    int width = 0;
    int lineWidth = 0;
    int height2 = getPaddingTop() + getPaddingBottom();
    int lineHeight = 0;
    int childCount = getChildCount();

    int itemsPerLine = 0;
    boolean addNewLine = false;

    for(int i = 0; i < childCount; i++){
      View child = getChildAt(i);
      boolean last = i == childCount - 1;

      if (child.getVisibility() == GONE) {
        // A GONE last child still closes the open row, since the closing step at the end of the
        // loop is skipped for it.
        if (last) {
          width = Math.max(width, lineWidth);
          height2 += lineHeight;
        }
        continue;
      }

      measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, height2);

      FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

      int childModeWidth = MeasureSpec.AT_MOST;
      int lineLimit = sizeWidth;
      if (maxWidth != -1) {
        lineLimit = Math.min(sizeWidth, maxWidth);
      }
      int childSizeWidth = lineLimit;

      if (lp.width == LayoutParams.MATCH_PARENT) {
        childSizeWidth -= lp.leftMargin + lp.rightMargin;
        childModeWidth = MeasureSpec.EXACTLY;
      } else if (lp.width >= 0) {
        childSizeWidth = lp.width;
        childModeWidth = MeasureSpec.EXACTLY;
      }

      // Fixed heights are exact; MATCH_PARENT and WRAP_CONTENT are unspecified, so the child takes
      // its natural height here.
      int childSizeHeight = lp.height >= 0 ? lp.height : 0;
      int childModeHeight = lp.height >= 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED;

      child.measure(
              MeasureSpec.makeMeasureSpec(childSizeWidth, childModeWidth),
              MeasureSpec.makeMeasureSpec(childSizeHeight, childModeHeight));

      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

      addNewLine = isNewLineTag(addNewLine, child);

      // On a break the finished row's width and height are folded in and the child starts the new
      // row; otherwise it widens the row and may raise its height.
      if (lineWidth + childWidth > lineLimit || (limitItems && itemsPerLine == maxItemsPerLine) || addNewLine) {
        // a "newLine" tagged child does not count towards the item limit
        itemsPerLine = addNewLine ? -1 : 0;
        addNewLine = false;

        width = Math.max(width, lineWidth);
        lineWidth = childWidth;

        height2 += lineHeight;
        lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      } else {
        lineWidth += childWidth;
        lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
      }

      itemsPerLine++;

      // No break follows the last row, so it is added here; with no children the size is padding
      // only.
      if (last) {
        width = Math.max(width, lineWidth);
        height2 += lineHeight;
      }
    }

    setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height2);
  }

  /**
   * Fills any missing axis: no horizontal bits gets START (LEFT below API 14), no vertical bits
   * gets TOP. The change test uses the value before filling, and layout is requested only when it
   * differs.
   */
  @TargetApi(14)
  public void setGravity(int newGravity) {
    if (gravity != newGravity) {
      if ((newGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
        newGravity |= supportsRelativeGravity()? Gravity.START : Gravity.LEFT;
      }

      if ((newGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
        newGravity |= Gravity.TOP;
      }

      gravity = newGravity;
      requestLayout();
    }
  }

  /**
   * Margin params plus a per-child gravity read from attribute index 0 of the child styleable; -1
   * when unset, which onLayout treats as top of row.
   */
  public static class FlowLayoutParams extends MarginLayoutParams {
    public int gravity = -1;

    public FlowLayoutParams(final Context context, final AttributeSet attrs) {
      super(context, attrs);

      final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.FlowLayout_Layout);
      try {
        gravity = typedArray.getInt(0, -1);
      } finally {
        typedArray.recycle();
      }
    }

    public FlowLayoutParams(final int width, final int height) {
      super(width, height);
    }

    public FlowLayoutParams(final LayoutParams source) {
      super(source);
    }
  }
}
