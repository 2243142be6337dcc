package com.dranodex.gifboom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dranodex.gifboom.R;

/**
 * View for displaying user editable text data with some manipulation controls.
 */
public class EditableTextView extends View {

  private EditableTextData textData;

  private Context context;

  private Paint borderPaint;

  private TextPaint textPaint;

  private TextPaint outlinePaint;

  private Rect scratchRect;

  private Path borderPath = new Path();

  private Matrix rotateMatrix;

  private DisplayMetrics displayMetrics;

  /**
   * Corner handle side in pixels. This is 60 by default, 40 at medium density and 30 at low
   * density.
   */
  private int handleSize = 60;

  private float framePadding = 20;

  private int layoutWidth;

  private int layoutHeight;

  private int lastTouchX;

  private int lastTouchY;

  Drawable deleteIcon;

  Drawable reeditIcon;

  Drawable scaleIcon;

  private int touchZone;

  private boolean selected;

  private EditableTextListener listener;

  /**
   * Each zone is a distinct bit, so touchZone is tested with &. HIT_NONE is 0x1, not 0.
   */
  static final int HIT_NONE = 0x1;

  static final int HIT_DELETE = 0x2;

  static final int HIT_REEDIT = 0x4;

  static final int HIT_RESIZE = 0x8;

  static final int HIT_ROTATE = 0x10;

  static final int HIT_DRAG = 0x20;

  public EditableTextView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    textData = new EditableTextData();
    scratchRect = new Rect();

    // Pre-calculate some display values.
    displayMetrics = context.getResources().getDisplayMetrics();
    if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
      handleSize = 40;
    }
    else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
      handleSize = 30;
    }

    // Placeholder text width until onLayout supplies the real width. onMeasure may read it before
    // the first layout.
    layoutWidth = 200;

    // The border is a dotted line.
    borderPaint = new Paint();
    borderPaint.setARGB(255, 255, 0, 0);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(2);
    // Dash pattern of 10 pixels drawn, then 10 pixels skipped.
    borderPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

    // The outline text uses this Paint.
    outlinePaint = new TextPaint();
    outlinePaint.setTextAlign(Paint.Align.CENTER);
    outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
    outlinePaint.setStyle(Paint.Style.STROKE);
    // The 6-pixel stroke is drawn in the stroke color first. Fill text is drawn over it, so only a
    // border around the glyphs shows.
    outlinePaint.setStrokeWidth(6);
    outlinePaint.setTextAlign(Paint.Align.CENTER);

    // Draw the text on top of it.
    textPaint = new TextPaint();
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setAntiAlias(true);

    Resources res = getResources();
    deleteIcon = res.getDrawable(R.drawable.edit_text_del);
    reeditIcon = res.getDrawable(R.drawable.edit_text_reedit);
    scaleIcon = res.getDrawable(R.drawable.edit_text_scale);

    // Create matrix used for rotating.
    rotateMatrix = new Matrix();
  }

  /**
   * Takes view-local coordinates. Corners are tested before the whole-body drag zone, so a corner
   * wins. With handleSize 60 on a 300x200 view, (280,190) is HIT_RESIZE and (150,100) is HIT_DRAG.
   * Edges are inclusive.
   */
  protected int getHitZone(int x, int y) {
    int left = 0;
    int top = 0;

    int right = getWidth();
    int bottom = getHeight();

    if (x >= left + 0 && x <= left + handleSize && y >= top + 0 && y <= top + handleSize) {
      return HIT_DELETE;
    }
    if (x >= left + 0 && x <= left + handleSize && y >= top + bottom - handleSize && y <= top + bottom) {
      return HIT_REEDIT;
    }
    if (x >= left + right - handleSize && x <= left + right && y >= top + 0 && y <= top + handleSize) {
      return HIT_ROTATE;
    }
    if (x >= left + right - handleSize && x <= left + right && y >= top + bottom - handleSize && y <= top + bottom) {
      return HIT_RESIZE;
    }
    if (x >= left + 0 && x <= left + right && y >= top + 0 && y <= top + bottom) {
      return HIT_DRAG;
    }

    return HIT_NONE;
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    // This outer save is paired with the final restore. The inner save/restore wraps the text
    // translation.
    canvas.save();

    if (selected) {
      borderPath.reset();
      borderPath.addRect(framePadding, framePadding, getWidth() - framePadding, getHeight() - framePadding,
          Path.Direction.CW);
      canvas.drawPath(borderPath, borderPaint);

      // Add the deletion handle.
      deleteIcon.setBounds(0, 0, handleSize, handleSize);
      deleteIcon.draw(canvas);

      // Add a reedit button.
      reeditIcon.setBounds(5, getHeight() - handleSize, handleSize, getHeight());
      reeditIcon.draw(canvas);

      // Add the scaling handle.
      scaleIcon.setBounds(getWidth() - handleSize, getHeight() - handleSize, getWidth(), getHeight());
      scaleIcon.draw(canvas);
    }

    textPaint.setColor(textData.getTextColor());
    outlinePaint.setColor(textData.getStrokeColor());
    int textSize = getTextSize();
    textPaint.setTextSize(textSize);
    outlinePaint.setTextSize(textSize);

    String text = textData.getText();
    
    // Integer halves of the view size. A 301-pixel width gives 150.
    float textCenterX = getWidth()/2;
    float textCenterY = getHeight()/2;

    // Outlined text. TODO: Optimize this.
    StaticLayout outlineLayout = new StaticLayout(text, outlinePaint, getWidth() - (int)framePadding,
        Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    canvas.save();
    // Shifts up by half the layout height, so the block of lines is vertically centered on the
    // view.
    canvas.translate(textCenterX, textCenterY - (outlineLayout.getHeight() / 2));
    outlineLayout.draw(canvas);

    // Final text.
    StaticLayout textLayout = new StaticLayout(text, textPaint, getWidth() - (int)framePadding,
        Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    // Drawn under the same translation as the outline, so the fill lands exactly on top of it.
    textLayout.draw(canvas);

    // Cleanup.
    canvas.restore();
    canvas.restore();
  }

  public boolean getSelected() {
    return selected;
  }

  public EditableTextData getTextData() {
    return textData;
  }

  protected int getTextSize() {
    // Converts the stored size to pixels, rounded to nearest. For example, 20 at density 1.5 gives
    // 30.5, which becomes 30.
    return (int)(textData.getTextSize() * displayMetrics.density + 0.5f);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // The stored width, less the 100 that onMeasure adds, becomes the text wrap width in the next
    // onMeasure, so repeated passes keep the width.
    layoutWidth = right - left - 100;
    layoutHeight = bottom - top;
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int specWidth = MeasureSpec.getSize(widthMeasureSpec);
    int specHeight = MeasureSpec.getSize(heightMeasureSpec);
    
    // Calculate pixel backed text size.
    int textSize = getTextSize();
    textPaint.setTextSize(textSize);

    // Measure the text using StaticLayout.
    StaticLayout layout = new StaticLayout(textData.getText(), textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL,
        1.0f, 0, false);

    // Width is the smaller of the spec minus 100 and the text width plus 100. With spec 720 and
    // width 200, this gives 300. Height is the text height plus 100.
    int measuredWidth = Math.min(specWidth - 100, layoutWidth + 100);
    int measuredHeight = layout.getHeight() + 100;
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Raw screen coordinates are used for deltas because the view itself moves while dragging.
    // Local coordinates would shift with it.
    int x = (int)event.getRawX();
    int y = (int)event.getRawY();

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = x;
        lastTouchY = y;

        // The zone is fixed once per gesture at ACTION_DOWN and drives every later MOVE and UP. An
        // unselected view shows no handles, so its first touch only selects and drags it.
        touchZone = selected ? getHitZone((int)event.getX(), (int)event.getY()) : HIT_DRAG;

        if (!selected) {
          selected = true;
        }

        break;

      case MotionEvent.ACTION_UP:
        // Delete and re-edit act on release, not on press.
        if ((touchZone & EditableTextView.HIT_REEDIT) > 0) {
          // If the user tapped the re-edit button notify the listener so they
          // can swap out the view.
          if (listener != null)
            listener.onReeditRequested(this);
        }
        else if ((touchZone & EditableTextView.HIT_DELETE) > 0) {
          if (listener != null)
            listener.onDeleteRequested(this);
        }
        invalidate();
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        break;

      case MotionEvent.ACTION_POINTER_UP:
        break;

      case MotionEvent.ACTION_MOVE:
        if ((touchZone & HIT_ROTATE) > 0) {
          // Calculate the offset of the touch from the view center.
          float centerX = getLeft() + getWidth() / 2;
          float centerY = getTop() + getHeight() / 2;

          double dx = x - centerX;
          double dy = y - centerY;

          // Find the rotation of the touch relative to center.
          double r = Math.sqrt(dx * dx + dy * dy);
          // Angle between the touch offset and the downward vertical, from 0 to 180 degrees.
          double angle = Math.acos(dy / r);

          rotateMatrix.setRotate((float)Math.toDegrees(angle));
        }
        else if ((touchZone & HIT_RESIZE) > 0 || (touchZone & HIT_DRAG) > 0) {
          // Ignore movements of two pixels or less, otherwise resize or move.
          if (Math.abs(x - lastTouchX) > 2 || Math.abs(y - lastTouchY) > 2) {
            int dx = x - lastTouchX;
            int dy = y - lastTouchY;

            // Each axis is checked against the 180-pixel minimum separately, so one axis can still
            // grow or shrink.
            if ((touchZone & HIT_RESIZE) > 0) {
              // Resize the view, ignoring changes that would make it smaller than 180 pixels.
              if (getWidth() + dx < 180)
                dx = 0;
              if (getHeight() + dy < 180)
                dy = 0;

              // Resizing keeps the top-left corner fixed.
              layout(getLeft(), getTop(), getLeft() + getWidth() + dx, getTop() + getHeight() + dy);
            }
            else {
              layout(getLeft() + dx, getTop() + dy, getLeft() + dx + getWidth(), getTop() + dy + getHeight());
            }

            // Updated only after a move beyond 2 pixels, so smaller moves accumulate until they
            // cross the threshold.
            lastTouchX = x;
            lastTouchY = y;

            invalidate();
          }

        }
        break;
    }
    // Always consumes the event so that later MOVE and UP events of the gesture reach this view.
    return true;
  }

  public void setEditableTextViewListener(EditableTextListener listener) {
    this.listener = listener;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
    invalidate();
  }

  public void setTextData(EditableTextData textData) {
    this.textData = textData;

    // Apply the text data's typeface to both paints.
    textPaint.setTypeface(this.textData.loadTypeface(context));
    outlinePaint.setTypeface(this.textData.loadTypeface(context));
    invalidate();
  }
}
