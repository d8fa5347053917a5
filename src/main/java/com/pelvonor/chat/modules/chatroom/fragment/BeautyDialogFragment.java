/*
 * Builds a bottom dialog whose radio buttons, one per FaceType, choose which value a single seek
 * bar edits. A user move of the seek bar writes the value into mFaceValues, saves it under the
 * type's name in private preferences and sends it to the BeautyCallback; reset copies the defaults
 * back, clears the saved values and sends the whole default map. Callers fill the map from
 * getFaceValues() with defaults and may pass their own map to setFaceValues before the dialog is
 * built, since selectType reads both.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivivo.wutasdk.FaceType;
import com.torvalia.wtbeautylibrary.callback.BeautyCallback;
import com.quezhao.huakui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 美颜面板 of the beauty SDK: one slider per face value (skin, shape ...), a filter choice and a
 * reset. Changes go to the BeautyCallback at once and are kept on the device, so the next start
 * applies them again (getFaceValuesFromLocal).
 */
public class BeautyDialogFragment extends DialogFragment {

    /**
     * Name of the preferences file; each key inside it is a FaceType name.
     */
    private static final String PREFS = "beauty_face_values";
    private static final int FILTER_LEVEL = 100;

    /**
     * Set in onAttach; before attach, the save and clear methods return without doing anything.
     */
    private Activity activity;
    private BeautyCallback mBeautyCallback;
    /** The SDK's default values, filled by the caller through getFaceValues(). */
    private final Map<FaceType, Integer> mDefaultValues = new HashMap<>();
    /** The values in force; the caller hands its own map in through setFaceValues. */
    private Map<FaceType, Integer> mFaceValues = new HashMap<>();
    private FaceType mCurrentType;
    private SeekBar mSeekBar;
    private TextView mValueText;
    /** Swallows the first onItemSelected the filter spinner fires after its adapter is set. */
    private boolean mSpinnerOfFilterInitialed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void setBeautyCallback(BeautyCallback beautyCallback) {
        this.mBeautyCallback = beautyCallback;
    }

    /**
     * Returns the live map, not a copy, so a caller's puts become the defaults used by selectType
     * and reset.
     */
    public Map<FaceType, Integer> getFaceValues() {
        return mDefaultValues;
    }

    public void setFaceValues(Map<FaceType, Integer> faceValues) {
        // A null map is ignored and the current one kept; a given map is used by reference, so
        // later edits here show in the caller's map too.
        if (faceValues != null) {
            mFaceValues = faceValues;
        }
    }

    /**
     * The values saved by earlier changes, or null when none were saved. The values are also put
     * into the map in force.
     */
    public Map<FaceType, Integer> getFaceValuesFromLocal() {
        // Falls back to the application context, so saved values can be read before the fragment
        // is attached.
        Context context = activity != null ? activity : com.pelvonor.chat.MyApplication.applicationContext;
        if (context == null) return null;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Map<FaceType, Integer> values = new HashMap<>();
        for (FaceType type : FaceType.values()) {
            // Only types with a saved key are returned; a key saved as 0 still counts. Example: if
            // only two types were ever moved, the map has exactly those two entries.
            if (sp.contains(type.name())) {
                values.put(type, sp.getInt(type.name(), 0));
            }
        }
        // Null rather than an empty map tells the caller nothing was saved, and leaves mFaceValues
        // untouched.
        if (values.isEmpty()) return null;
        mFaceValues.putAll(values);
        return values;
    }

    private void saveFaceValue(FaceType type, int value) {
        if (activity == null) return;
        // One key per type, overwritten on each move, so only the last value is kept.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(type.name(), value).apply();
    }

    private void clearLocalValues() {
        if (activity == null) return;
        // Removes every saved value, so getFaceValuesFromLocal returns null afterwards.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_beauty_area);
        dialog.setCanceledOnTouchOutside(true);

        mSeekBar = (SeekBar) dialog.findViewById(R.id.beauty_seekbar);
        mValueText = (TextView) dialog.findViewById(R.id.beauty_value);
        RadioGroup typeGroup = (RadioGroup) dialog.findViewById(R.id.beauty_face_types);
        FaceType[] types = FaceType.values();
        for (int i = 0; i < types.length; i++) {
            final FaceType type = types[i];
            RadioButton button = new RadioButton(activity);
            // Ids start at 1, so the type at array index 0 gets id 1, which check(1) below relies
            // on.
            button.setId(i + 1);
            // Label is the enum name lower-cased with underscores as spaces, so a name A_B shows
            // as a b.
            button.setText(type.name().toLowerCase().replace('_', ' '));
            button.setTextColor(getResources().getColor(android.R.color.white));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(type);
                }
            });
            typeGroup.addView(button);
        }
        // Runs before the seek bar listener is attached, so this first setProgress neither saves
        // nor calls back.
        if (types.length > 0) {
            typeGroup.check(1);
            selectType(types[0]);
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mValueText.setText(String.valueOf(progress));
                // Only user moves are stored and sent; setProgress calls from selectType stop
                // here, so showing a value never rewrites it.
                if (!fromUser || mCurrentType == null) return;
                mFaceValues.put(mCurrentType, progress);
                saveFaceValue(mCurrentType, progress);
                if (mBeautyCallback != null) {
                    mBeautyCallback.onBeautyChanged(progress, mCurrentType);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(activity,
                R.layout.item_spinner,
                getResources().getStringArray(R.array.filters));
        Spinner spFilter = (Spinner) dialog.findViewById(R.id.beauty_filter);
        spFilter.setAdapter(filterAdapter);
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call is dropped, so opening the panel sends no filter change; each
                // later pick sends FILTER_LEVEL and the position, e.g. picking the third filter
                // sends 100 and 2.
                if (mSpinnerOfFilterInitialed) {
                    if (mBeautyCallback != null) {
                        mBeautyCallback.onFilterChanged(FILTER_LEVEL, position);
                    }
                } else {
                    mSpinnerOfFilterInitialed = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.findViewById(R.id.beauty_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults overwrite only the types they contain; a type with no default keeps its
                // current value.
                mFaceValues.putAll(mDefaultValues);
                clearLocalValues();
                if (mBeautyCallback != null) {
                    // A copy is sent, so the callback cannot change the defaults through it.
                    mBeautyCallback.onStyleChanged(new HashMap<>(mDefaultValues));
                }
                if (mCurrentType != null) {
                    // Re-selecting the current type moves the seek bar to its restored value
                    // without saving, since setProgress is not a user move.
                    selectType(mCurrentType);
                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.getWindow().getAttributes().windowAnimations = R.style.beautyDialogAnim;
        return dialog;
    }

    private void selectType(FaceType type) {
        mCurrentType = type;
        Integer value = mFaceValues.get(type);
        // Falls back to the default, then to 0. Example: no value in force and a default of 40
        // gives progress 40; neither present gives 0.
        if (value == null) value = mDefaultValues.get(type);
        int progress = value == null ? 0 : value;
        mSeekBar.setProgress(progress);
        mValueText.setText(String.valueOf(progress));
    }
}
