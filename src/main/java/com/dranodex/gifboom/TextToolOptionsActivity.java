/*
 * Shows and edits the font, size, fill color and stroke color of a parcelable text-style object,
 * returning it with RESULT_OK when Done is pressed. onCreate loads the object, or makes a default
 * one if none is found, fills the four summary views from it, and gives each of four table rows a
 * click listener that opens a picker for one setting. Each picker callback updates the summary
 * view and the object together, so the two stay in step. The object is written to saved state so
 * picks survive recreation. The left top-bar button is hidden, leaving Done as the only top-bar
 * button.
 */
package com.dranodex.gifboom;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;

import com.dranodex.gifboom.util.FontEntry;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.widget.ColorPalette;
import com.dranodex.gifboom.widget.ColorPickListener;
import com.dranodex.gifboom.widget.EditableTextData;
import com.dranodex.gifboom.widget.FontPickerDialog;
import com.dranodex.gifboom.widget.FontSelectedListener;
import com.dranodex.gifboom.widget.GbTitleTextView;
import com.dranodex.gifboom.widget.SolidColorView;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.NumberPicker;
import org.holoeverywhere.widget.TextView;

public class TextToolOptionsActivity extends BaseActivity {
    TextView fontNameView;
    TextView fontSizeView;
    SolidColorView fontColorView;
    SolidColorView strokeColorView;
    /**
     * Shared by every picker callback and by onSaveInstanceState; it is the object handed back on
     * Done.
     */
    EditableTextData textData;
    /**
     * Reassigned each time the size dialog is built, so the OK handler reads the picker of the
     * dialog opened most recently.
     */
    NumberPicker fontSizePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_tool_options);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        textData = (EditableTextData) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.textdata", getIntent(), savedInstanceState);
        // Default object used when neither the intent nor saved state carries one, so the getters
        // below have something to read.
        if (textData == null)
            textData = new EditableTextData();

        findViewById(R.id.camera_topbar_leftbutton).setVisibility(View.GONE);
        Button doneBtn = (Button) findViewById(R.id.camera_topbar_rightbutton);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("com.dranodex.gifboom.textdata", textData);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        GbTitleTextView textView = (GbTitleTextView) findViewById(R.id.camera_topbar_textView);
        textView.setText(R.string.activity_title_text_options);

        fontNameView = (TextView) findViewById(R.id.font_textView);
        fontSizeView = (TextView) findViewById(R.id.fontsize_textView);
        fontColorView = (SolidColorView) findViewById(R.id.font_color_view);
        strokeColorView = (SolidColorView) findViewById(R.id.font_stroke_color_view);


        fontNameView.setText(textData.getFont().getName());
        // The font name is drawn in that font itself, the same pairing the font picker callback
        // repeats for a new choice.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), textData.getFont().getAssetPath());
        fontNameView.setTypeface(typeFace);
        // The size is an int shown in plain decimal, so a size of 36 appears as "36".
        fontSizeView.setText(Integer.valueOf(textData.getTextSize()).toString());
        fontColorView.setColor(textData.getTextColor());
        strokeColorView.setColor(textData.getStrokeColor());


        TableRow fontTableRow = (TableRow) findViewById(R.id.tableRow1);
        fontTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and listener are made on each click; the listener changes the label
                // text, its typeface and the object together.
                FontPickerDialog fontPicker = FontPickerDialog.newInstance(TextToolOptionsActivity.this);
                fontPicker.setListener(new FontSelectedListener() {
                    @Override
                    public void onFontSelected(FontEntry font) {
                        Typeface typeFace = Typeface.createFromAsset(getAssets(), font.getAssetPath());
                        fontNameView.setText(font.getName());
                        fontNameView.setTypeface(typeFace);
                        textData.setFont(font);
                    }
                });
                fontPicker.show(getSupportFragmentManager(), "FontPickerDialog");

            }
        });

        TableRow fontSizeTableRow = (TableRow) findViewById(R.id.tableRow2);
        fontSizeTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(TextToolOptionsActivity.this);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The field is assigned further down in this click handler, before
                                // show, so the handler can read it even though it is built first.
                                if (fontSizePicker != null) {
                                    int selectedSize = fontSizePicker.getValue();
                                    fontSizeView.setText(Integer.valueOf(selectedSize).toString());
                                    textData.setTextSize(selectedSize);
                                }
                            }
                        });
                // Cancel leaves both the label and the object at their old size.
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                            }
                        });


                LayoutInflater factory = getLayoutInflater();

                // Inflated without a parent because the dialog supplies its own container through
                // setView.
                View numberPickerView = factory.inflate(R.layout.dialog_font_size_picker, null);
                builder.setView(numberPickerView);
                AlertDialog picker = builder.create();

                // Looked up after create but before show; storing it in the field is what lets the
                // OK handler built above reach this dialog's picker.
                fontSizePicker = (NumberPicker) numberPickerView.findViewById(R.id.font_size_number_picker);
                // Sizes run from 20 to 80 inclusive, and the picker starts at the object's current
                // size.
                fontSizePicker.setMinValue(20);
                fontSizePicker.setMaxValue(80);
                fontSizePicker.setValue(textData.getTextSize());
                picker.setTitle("Pick a font size");
                // Keeps the keyboard hidden when the dialog opens, since the picker holds an
                // editable number field.
                picker.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                picker.show();
            }
        });

        TableRow fontColorTableRow = (TableRow) findViewById(R.id.tableRow3);
        fontColorTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Click listeners already run on the UI thread, so runOnUiThread runs this block
                // straight away rather than posting it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ColorPalette palette = ColorPalette.newInstance(TextToolOptionsActivity.this);
                        palette.setListener(new ColorPickListener() {
                            @Override
                            public void onColorPicked(int color) {
                                // Fill color choice updates the swatch and the object together.
                                fontColorView.setColor(color);
                                textData.setTextColor(color);
                            }
                        });
                        palette.show(TextToolOptionsActivity.this.getSupportFragmentManager(), "ColorPickerDialog");
                    }
                });
            }
        });

        TableRow strokeTableRow = (TableRow) findViewById(R.id.tableRow4);
        strokeTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mirrors the fill color row, using the same dialog tag; only the swatch
                        // and setter targeted differ.
                        ColorPalette palette = ColorPalette.newInstance(TextToolOptionsActivity.this);
                        palette.setListener(new ColorPickListener() {
                            @Override
                            public void onColorPicked(int color) {
                                strokeColorView.setColor(color);
                                textData.setStrokeColor(color);
                            }
                        });
                        palette.show(TextToolOptionsActivity.this.getSupportFragmentManager(), "ColorPickerDialog");
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the picks made so far, which onCreate reads back before the intent's data.
        outState.putParcelable("com.dranodex.gifboom.textdata", textData);
    }

}
