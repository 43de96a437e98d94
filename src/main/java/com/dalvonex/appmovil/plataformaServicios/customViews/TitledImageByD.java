/*
 * Shows a tinted image above a centred text label in a vertical LinearLayout. parseAttributes
 * reads the XML attributes, and updateView builds the two children from them. Later calls can swap
 * those children out: setPicture rebuilds them around an untinted resource image, and the two
 * parkimeter setters put in an inflated pulse layout with a progress bar driven by
 * ProgresParkimeter. setRecarga either hands the view to ProgresRecarga or puts the default
 * children back. Ontouch stops any running pulse and shows a translucent oval while the view is
 * pressed. After release, RestorePersonalization repaints the oval in the colour last given to
 * setPersonalizationBackground.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.ProgresParkimeter;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.ProgressBarBD;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views.ProgresRecarga;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.skyfishjy.library.RippleBackground;


public class TitledImageByD extends LinearLayout {

  private int imageMargin;
  /**
   * Side length in pixels for the image; 0 keeps the WRAP_CONTENT size. The section icon in the
   * parkimeter layouts reuses it.
   */
  public int imageSize;
  /**
   * Fraction of the measured width and height given to the image in onMeasure, where 0 turns this
   * off. For example, 0.5 on a 200x100 view gives a 100x50 image.
   */
  private float imageSizePercentage;
  private int layoutMargin;
  /**
   * Fraction of the measured size used as padding in onMeasure. For example, 0.1 on a 200x100 view
   * gives 20 px left and right and 10 px top and bottom.
   */
  private float paddingPercentage;
  private boolean textAllCaps;
  private int textMargin;
  /**
   * Fill colour stored by setPersonalizationBackground and painted again by RestorePersonalization
   * after each touch ends. It stays 0 until that setter runs.
   */
  public int colorpersonalizado;
  /**
   * TextView.setTextSize reads this value as scaled pixels.
   */
  private float textSize;
  private Drawable image;
  public ColorStateList imageColor;
  private ColorStateList textColor;
  private String text;
  private TextView textView;
  private AppCompatImageView imageView;
  /**
   * Set by each setRecarga call on this instance, and Ontouch on this instance stops that pulse.
   */
  private RippleBackground rippleBackgroundrecarga;
  public View pulserrecarga;
  /**
   * Per instance like rippleBackgroundrecarga, so setRecarga's null check sees a charge started by
   * this instance.
   */
  private ProgresRecarga progresRecarga;


  public TitledImageByD(Context context) {
    this(context, null, 0);
  }

  public TitledImageByD(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TitledImageByD(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    parseAttributes(context, attrs);
    updateView();
  }

  public static void tolog(String messager) {
  }

  private void parseAttributes(Context context, AttributeSet attrs) {
    // The TypedArray is recycled after the last read at the end of this method, so every read must
    // come before that.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitledImageByD);

    layoutMargin = a.getDimensionPixelSize(R.styleable.TitledImageByD_layoutMargin, 0);
    paddingPercentage = a.getFloat(R.styleable.TitledImageByD_paddingPercentage, 0);

    text = (String) a.getText(R.styleable.TitledImageByD_text);
    // Read with getInt, so the attribute is a plain number rather than a dimension; it is 11 when
    // absent.
    textSize = a.getInt(R.styleable.TitledImageByD_textSize, 11);
    textColor = a.getColorStateList(R.styleable.TitledImageByD_textColor);
    if (textColor == null) {
      textColor = getResources().getColorStateList(R.color.agua_marina);
    }
    textMargin = a.getDimensionPixelSize(R.styleable.TitledImageByD_textMargin, 0);
    textAllCaps = a.getBoolean(R.styleable.TitledImageByD_android_textAllCaps, false);

    image = a.getDrawable(R.styleable.TitledImageByD_image);
    imageSize = a.getDimensionPixelSize(R.styleable.TitledImageByD_imageSize, 0);
    imageSizePercentage = a.getFloat(R.styleable.TitledImageByD_imageSizePercentage, 0);
    imageColor = a.getColorStateList(R.styleable.TitledImageByD_imageColor);
    // A tint whose default colour is 0 counts as absent, so agua_marina replaces it.
    if (imageColor == null || imageColor.getDefaultColor() == 0) {
      imageColor = getResources().getColorStateList(R.color.agua_marina);
    }
    imageMargin = a.getDimensionPixelSize(R.styleable.TitledImageByD_imageMargin, 0);

    a.recycle();
  }

  /**
   * Uses one margin for all four sides. The cast needs imageView to already hold
   * LinearLayout.LayoutParams, which updateView and setPicture assign before calling this.
   */
  private void setImageMargin(int imageMargin) {
    this.imageMargin = imageMargin;
    LayoutParams imageLayoutParams = (LayoutParams) imageView.getLayoutParams();
    imageLayoutParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
    imageView.setLayoutParams(imageLayoutParams);
  }

  /**
   * 0 leaves the existing layout params alone, so a WRAP_CONTENT image keeps its natural size.
   */
  private void setImageSize(int imageSize) {
    this.imageSize = imageSize;
    if (imageSize != 0) {
      ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
      imageLayoutParams.width = imageSize;
      imageLayoutParams.height = imageSize;
      imageView.setLayoutParams(imageLayoutParams);
    }
  }

  private void setTextAllCaps(boolean textAllCaps) {
    this.textAllCaps = textAllCaps;
    textView.setAllCaps(textAllCaps);
  }

  private void setTextColor(ColorStateList textColor) {
    this.textColor = textColor;
    textView.setTextColor(textColor);
  }

  private void setTextMargin(int textMargin) {
    this.textMargin = textMargin;
    LayoutParams textLayoutParams = (LayoutParams) textView.getLayoutParams();
    textLayoutParams.setMargins(textMargin, textMargin, textMargin, textMargin);
    textView.setLayoutParams(textLayoutParams);
  }

  private void setTextSize(float textSize) {
    this.textSize = textSize;
    textView.setTextSize(textSize);
  }

  /**
   * Builds the default children, image first and then a full-width text view, through the setters
   * so the fields and the views stay in step.
   */
  private void updateView() {
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);

    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);

    imageView = new AppCompatImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // setImage and setImageColor change only the drawable and the tint, so they can run before the
    // image has layout params.
    setImage(image);
    setImageColor(imageColor);
    // Layout params must exist here because setImageSize and setImageMargin read and change them.
    imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    setImageSize(imageSize);
    setImageMargin(imageMargin);
    addView(imageView);
    textView = new TextView(getContext());
    textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    textView.setGravity(Gravity.CENTER);
    setText(text);
    setTextSize(textSize);
    setTextColor(textColor);
    setTextAllCaps(textAllCaps);
    textView.setLayoutParams(
      new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    setTextMargin(textMargin);
    addView(textView);
  }

  /**
   * Takes a touch event passed in by a caller; this is not the onTouchEvent override. Every action
   * stops both pulses, ACTION_DOWN shows the pressed oval and ACTION_UP schedules the restore. Any
   * other action, such as ACTION_CANCEL, only stops the pulses.
   */
  public void Ontouch(MotionEvent event) {
    tolog("CLICK ITEM ");
    if (rippleBackground != null) {
      rippleBackground.cancelPendingInputEvents();
      if (rippleBackground.isRippleAnimationRunning()) {
        rippleBackground.stopRippleAnimation();
      }
    }
    if (rippleBackgroundrecarga!=null){
      rippleBackgroundrecarga.cancelPendingInputEvents();
      if (rippleBackgroundrecarga.isRippleAnimationRunning()) {
        rippleBackgroundrecarga.stopRippleAnimation();
      }
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {

        setStateBackground(Color.parseColor("#80FFFFFF"));
        break;
      }

      case MotionEvent.ACTION_UP: {

        // The runnable runs on the UI thread after 200 ms and repaints the oval in
        // colorpersonalizado.
        postDelayed(new RestorePersonalization(), 200);

        break;
      }
    }

  }

  /**
   * Returns the image
   *
   * @return Image
   */
  public Drawable getImage() {
    return image;
  }

  /**
   * Returns the image color
   *
   * @return Image color
   */
  public ColorStateList getImageColor() {
    return imageColor;
  }

  /**
   * Returns the image margin
   *
   * @return Image margin
   */
  public int getImageMargin() {
    return imageMargin;
  }

  /**
   * Returns the image size
   *
   * @return Image size
   */
  public int getImageSize() {
    return imageSize;
  }

  /**
   * Returns the ImageView
   *
   * @return ImageView
   */
  public ImageView getImageView() {
    return imageView;
  }

  /**
   * Returns the text
   *
   * @return Text
   */
  public String getText() {
    return text;
  }

  /**
   * Returns the text color
   *
   * @return Text color
   */
  public ColorStateList getTextColor() {
    return textColor;
  }

  /**
   * Returns the text margin
   *
   * @return Text margin
   */
  public int getTextMargin() {
    return textMargin;
  }

  /**
   * Returns the text size
   *
   * @return Text size
   */
  public float getTextSize() {
    return textSize;
  }

  /**
   * Returns the TextView
   *
   * @return TextView
   */
  public TextView getTextView() {
    return textView;
  }

  /**
   * Returns if the text is all caps
   *
   * @return all caps
   */
  public boolean isTextAllCaps() {
    return textAllCaps;
  }

  /**
   * Both percentages use the size from this measure pass. setPadding and setLayoutParams each ask
   * for a new layout, so the new values show on the next pass.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (paddingPercentage > 0) {
      int horizontalPadding = (int) (getMeasuredWidth() * paddingPercentage);
      int verticalPadding = (int) (getMeasuredHeight() * paddingPercentage);
      setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    if (imageSizePercentage != 0) {
      LayoutParams imageLayoutParams = (LayoutParams) imageView.getLayoutParams();
      imageLayoutParams.width = (int) (getMeasuredWidth() * imageSizePercentage);
      imageLayoutParams.height = (int) (getMeasuredHeight() * imageSizePercentage);
      imageView.setLayoutParams(imageLayoutParams);
    }
  }

  /**
   * Passes the state on to both children. The null checks cover a call made before updateView has
   * created them.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (textView != null) {
      textView.setEnabled(enabled);
    }
    if (imageView != null) {
      imageView.setEnabled(enabled);
    }
  }

  /**
   * Set the image
   *
   * @param image Image
   */
  public void setImage(Drawable image) {
    // Applies the stored tint again so a new drawable also picks up imageColor.
    this.image = image;
    imageView.setImageDrawable(image);
    if (imageColor != null) {
      setImageColor(imageColor);
    }
  }

  /**
   * Set the image color
   *
   * @param imageColor Image color
   */
  public void setImageColor(ColorStateList imageColor) {
    // A null colour is ignored and the earlier tint stays in place.
    if (imageColor == null) {
      return;
    }
    this.imageColor = imageColor;
    imageView.setImageTintList(imageColor);
  }

  /**
   * Replaces the children with the pkbarview layout, which holds the pulser layout sized to the
   * view's current width and height. It starts a ProgresParkimeter with a non-incremental bar for
   * parkingmeterOraMadrid. The section icon and title inside pulser reuse imageColor, imageSize
   * and text.
   */
  public void setParkimeterOra(ParkingmeterOraMadrid parkingmeterOraMadrid, MenuActivity menuActivity) {
    tolog(new StringBuilder("SET parkimeter time ").append(parkingmeterOraMadrid.getTiempoAdquirido()).toString());
    tolog("SET parkimeter time ");
    getBackground();
    // Removes the children without asking for a layout; the addView call below asks for one.
    removeAllViewsInLayout();
    layoutMargin = 0;

    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    pulser = layoutInflater.inflate(R.layout.pulser, null);
    ViewGroup bottom = (ViewGroup) layoutInflater.inflate(R.layout.pkbarview, null);
    if (pulser != null) {
      // Takes the current size, so the view must already be laid out; before layout both values
      // are 0 and the new layout gets zero-sized params.
      int height = getHeight();
      int width = getWidth();
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
      addView(bottom, layoutParams);

      bottom.addView(pulser, layoutParams);

      // Stored in the field so Ontouch can stop this pulse on a touch.
      rippleBackground = (RippleBackground) pulser.findViewById(R.id.content);

      ProgressBarBD progres = bottom.findViewById(R.id.pbmenuparkimeter);
      progres.setIncremental(Boolean.FALSE);
      progres.setIndeterminate(false);
      progres.setRotation(-90);

      progres.setProgressDrawable(getResources().getDrawable(R.drawable.pbarparkimeterhomeprogres));
      progres.invalidate();

      TextView txtTime = pulser.findViewById(R.id.txtimerestante);

      // The ProgresParkimeter object is not kept. It gets the bar, the time text and the pulse,
      // with false, where setParkimeterOraBcn passes true.
      new ProgresParkimeter(progres, parkingmeterOraMadrid, txtTime, false, menuActivity, rippleBackground);
    }

    ImageView imgsec = pulser.findViewById(R.id.imgsection);
    if (imageColor != null) {
      imgsec.setImageTintList(imageColor);
    }
    if (imageSize != 0) {
      ViewGroup.LayoutParams imageLayoutParams1 = imgsec.getLayoutParams();
      imageLayoutParams1.width = imageSize;
      imageLayoutParams1.height = imageSize;
    }
    TextView title = pulser.findViewById(R.id.txsection);

    title.setText(text);
    title.setAllCaps(true);
    setTextColor(textColor);
  }

  /**
   * Swaps in the same layout as setParkimeterOra, for a ParkingmeterBSM. Here the bar is
   * incremental and ProgresParkimeter gets true. layoutMargin is left as it is, and the text
   * colour is not applied again.
   */
  public void setParkimeterOraBcn(ParkingmeterBSM parkingmeterOraBscm, MenuActivity menuActivity) {
    removeAllViewsInLayout();


    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    pulser = layoutInflater.inflate(R.layout.pulser, null);
    ViewGroup bottom = (ViewGroup) layoutInflater.inflate(R.layout.pkbarview, null);
    if (pulser != null) {
      int height = getHeight();
      int width = getWidth();
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
      addView(bottom, layoutParams);

      bottom.addView(pulser, layoutParams);

      rippleBackground = (RippleBackground) pulser.findViewById(R.id.content);

      ProgressBarBD progres = bottom.findViewById(R.id.pbmenuparkimeter);
      progres.setIncremental(true);
      progres.setIndeterminate(false);
      progres.setRotation(-90);

      progres.setProgressDrawable(getResources().getDrawable(R.drawable.pbarparkimeterhomeprogres));
      progres.invalidate();

      TextView txtTime = pulser.findViewById(R.id.txtimerestante);

      new ProgresParkimeter(progres, parkingmeterOraBscm, txtTime, true, menuActivity, rippleBackground);

      ImageView imgsec = pulser.findViewById(R.id.imgsection);
      if (imageColor != null) {
        imgsec.setImageTintList(imageColor);
      }
      if (imageSize != 0) {
        ViewGroup.LayoutParams imageLayoutParams1 = imgsec.getLayoutParams();
        imageLayoutParams1.width = imageSize;
        imageLayoutParams1.height = imageSize;
      }
      TextView title = pulser.findViewById(R.id.txsection);

      title.setText(text);
      title.setAllCaps(true);
    }
  }

  /**
   * Recolours the current children directly without changing textColor or imageColor. Later
   * rebuilds by updateView or setPicture therefore go back to the stored colours. A null tint
   * keeps the current one.
   */
  public void setPersonalization(int colortext, ColorStateList colorSecondarystate) {

    if (textView != null) textView.setTextColor(colortext);
    if (imageView != null){
      if (colorSecondarystate!=null){
        imageView.setImageTintList(colorSecondarystate);
      }
    }



  }

  /**
   * Stores the colour so each touch restore can reuse it, then paints the same oval and 4 px
   * stroke as setStateBackground.
   */
  public void setPersonalizationBackground(int colorpersonalizado) {
    this.colorpersonalizado = colorpersonalizado;
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(colorpersonalizado);//change according to your requirement
    shape.setShape(GradientDrawable.OVAL);
    shape.setStroke(4, Color.parseColor("#20FFFFFF"));


    setBackground(shape);
  }

  /**
   * Rebuilds the default image-and-text children around a drawable resource with no tint.
   * imageColor is set to null, so getImageColor returns null and later setImage calls add no tint.
   */
  public void setPicture(int pictureback) {
    removeAllViewsInLayout();
    imageColor = null;

    imageView = new AppCompatImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.setImageResource(pictureback);
    imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    setImageSize(imageSize);
    setImageMargin(imageMargin);
    addView(imageView);
    textView = new TextView(getContext());
    textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    textView.setGravity(Gravity.CENTER);
    setText(text);
    setTextSize(textSize);
    setTextColor(textColor);
    setTextAllCaps(textAllCaps);
    textView.setLayoutParams(
      new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    setTextMargin(textMargin);
    addView(textView);
  }

  public void setRecarga(RecargaActiva recargaActiva, MenuActivity menuActivity) {


    if (recargaActiva == null) {
      // The default children are rebuilt only after this instance has started a ProgresRecarga.
      // The field stays set afterwards, so each later null call rebuilds them again.
      if(progresRecarga!=null) {
        removeAllViewsInLayout();
        updateView();
      }
      if (textView != null)
        textView.setPadding(10, 1, 10, 1);

    } else {
      // The pulse view is kept in a field so Ontouch can stop it.
      progresRecarga = new ProgresRecarga(this, menuActivity);
      rippleBackgroundrecarga=progresRecarga.getPulseview();
      }

  }

  /**
   * The outline follows the background, so the shadow takes the oval shape set by the background
   * setters. Shadow colours need API 28 and are skipped on older versions.
   */
  public void setShadow(int colorsahdow) {


    setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      setOutlineAmbientShadowColor(colorsahdow);
      setOutlineSpotShadowColor(colorsahdow);
    }
  }

  /**
   * Set the state
   */
  public void setStateBackground(int color) {
    // Makes a new oval drawable on each call, filled with color and edged with a 4 px stroke, and
    // it replaces any earlier background.
    GradientDrawable shape =  new GradientDrawable();
    shape.setColor(color);//change according to your requirement
    shape.setShape(GradientDrawable.OVAL);
    shape.setStroke(4, Color.parseColor("#20FFFFFF"));
    setBackground(shape);
  }

  /**
   * Set the text
   *
   * @param text Text
   */
  public void setText(String text) {
    // Needs textView, which exists from construction onward.
    this.text = text;
    textView.setText(text);
  }

  /**
   * The pulser layout inflated by the most recent parkimeter setter.
   */
  public View pulser;
  /**
   * The pulse from the most recent parkimeter setter; Ontouch stops it.
   */
  private RippleBackground rippleBackground;

  /**
   * The private constructor lets only this class create it, which Ontouch does on ACTION_UP.
   */
  public class RestorePersonalization implements Runnable {
    private RestorePersonalization() {
    }

    @Override
    public void run() {
      setStateBackground(colorpersonalizado);
    }
  }
}
