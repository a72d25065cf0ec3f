/*
 * Lets the user give one program genre to each of four EPG key colors (blue, orange, green and
 * red) and stores that choice. onCreate reads the context and whether EpgPrefs.isSourceJp holds.
 * onContentViewCreated then builds the four spinners over one shared, filtered adapter, restores
 * their selection from EpgColorPrefs or falls back to defaults, wires the buttons and applies
 * padding that depends on screen size. Apply rejects a genre chosen twice, turns the selections
 * into a color per ProgramCategoryType, saves it and finishes the activity with result code 12.
 * Cancel finishes it with 11.
 */
package epg.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.support.EpgPrefs;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.epg.setting.EpgColor;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreType;
import com.draratro.tvsideview.util.ColorUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EpgColorFragment extends FunctionFragment {

    public static final String TAG = "d";

    public static final int PHONE_PADDING_DP = 16;

    public static final int TABLET_PADDING_DP = 20;

    public Context context;

    public Spinner spinnerBlue;

    public Spinner spinnerOrange;

    public Spinner spinnerGreen;

    public Spinner spinnerRed;

    public View rootView;

    public EpgColorPrefs prefs;

    /**
     * Set once in onCreate from EpgPrefs.isSourceJp. It switches the genre list, the default green
     * genre, the category mapping and the Anime copy in applySelectedColors.
     */
    public boolean useLocalGenres = false;

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:epg";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_epg_color;
    }

    /**
     * Besides delegating to the superclass, this puts result code 11 under epgGenreColorResultKey
     * and finishes the hosting activity when one is attached. The cancel button calls it for
     * exactly that side effect.
     */
    @Override
    public boolean isTransparent() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("epgGenreColorResultKey", 11);
        intent.putExtras(bundle);
        Activity act = getActivity();
        if (act != null) {
            act.setResult(Activity.RESULT_OK, intent);
            act.finish();
        }
        return super.isTransparent();
    }

    public final void setupButtons(View rootView) {
        Button negativeButton = (Button) rootView.findViewById(R.id.btn_negative);
        negativeButton.setText(R.string.IDMR_TEXT_CANCEL);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTransparent();
            }
        });

        Button positiveButton = (Button) rootView.findViewById(R.id.btn_positive);
        positiveButton.setText(R.string.IDMR_TEXT_APPLY);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs first, so nothing is saved while two spinners share a genre.
                if (hasDuplicateSelection()) {
                    ToastUtil.showToast(context, R.string.IDMR_TEXT_COLOR_SAME_GENRE_CANNOT_REGISTERED_ERROR, Toast.LENGTH_LONG);
                    return;
                }

                // The result is returned to the caller even if saving fails.
                applySelectedColors();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // 12 tells the caller that colors were applied, as opposed to 11 from cancel.
                bundle.putInt("epgGenreColorResultKey", 12);
                intent.putExtras(bundle);
                Activity act = getActivity();
                if (act != null) {
                    act.setResult(Activity.RESULT_OK, intent);
                    act.finish();
                }
            }
        });
    }

    /**
     * Used when nothing is stored: Sports, Music, a green genre that depends on the genre set, and
     * Movie. Green takes Drama locally and TV_Series otherwise because filterGenres removes the
     * other one from each set, and selectGenre would leave the spinner unchanged for a missing
     * genre.
     */
    public final void selectDefaultGenres() {
        selectGenre(spinnerBlue, EpgGenreType.Sports);
        selectGenre(spinnerOrange, EpgGenreType.Music);
        if (useLocalGenres) {
            selectGenre(spinnerGreen, EpgGenreType.Drama);
        } else {
            selectGenre(spinnerGreen, EpgGenreType.TV_Series);
        }
        selectGenre(spinnerRed, EpgGenreType.Movie);
    }

    public final void setupSpinners(View view) {
        List<EpgGenreType> allGenres = Arrays.asList(EpgGenreType.values());
        List<EpgGenreType> genres = filterGenres(allGenres);

        // One adapter serves all four spinners, so each offers the same filtered list and
        // positions match across them.
        EpgGenreAdapter adapter = new EpgGenreAdapter(context, R.layout.row_epg_color_spinner, genres);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.row_epg_color_spinner);

        spinnerBlue = setupSpinner(view, R.id.row_color_spinner_blue, R.color.epg_color_key_blue, adapter);
        spinnerOrange = setupSpinner(view, R.id.row_color_spinner_orange, R.color.epg_color_key_orange, adapter);
        spinnerGreen = setupSpinner(view, R.id.row_color_spinner_green, R.color.epg_color_key_green, adapter);
        spinnerRed = setupSpinner(view, R.id.row_color_spinner_red, R.color.epg_color_key_red, adapter);

        // prefs is created here, so applySelectedColors relies on setupSpinners having run first.
        if (prefs == null) {
            prefs = new EpgColorPrefs(context);
        }
        Map<ProgramCategoryType, EpgColor> loadedColors = prefs.loadColors();
        // An empty map means nothing stored or unreadable data, as returned by
        // EpgColorPrefs.loadColors.
        if (loadedColors.isEmpty()) {
            selectDefaultGenres();
            return;
        }

        ProgramCategoryType[] categories = ProgramCategoryType.values();
        // Every spinner is reset to None first, so a color with no saved category shows None
        // rather than the adapter's first item.
        clearSpinners();
        for (ProgramCategoryType category : categories) {
            // Each category becomes a genre of the active set. When several categories carry the
            // same color, the one later in enum order wins, and a genre absent from the adapter
            // leaves that spinner as it was.
            EpgGenreType genreType = EpgGenreType.changeToLocalGenreId(category, useLocalGenres);
            EpgColor epgColor = loadedColors.get(category);

            // DEFAULT and any other value reach the default branch and select nothing.
            switch (epgColor) {
                case BLUE:
                    selectGenre(spinnerBlue, genreType);
                    break;
                case ORANGE:
                    selectGenre(spinnerOrange, genreType);
                    break;
                case GREEN:
                    selectGenre(spinnerGreen, genreType);
                    break;
                case RED:
                    selectGenre(spinnerRed, genreType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the row by id, paints its swatch with the key color and attaches the shared adapter to
     * the row's spinner, which is returned for the matching field.
     */
    public final Spinner setupSpinner(View container, int rowId, int colorRes, EpgGenreAdapter adapter) {
        ViewGroup row = (ViewGroup) container.findViewById(rowId);
        row.findViewById(R.id.row_color_view).setBackgroundColor(ColorUtil.getColor(context, colorRes));
        Spinner spinner = (Spinner) row.findViewById(R.id.row_color_spinner);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * Looks up the category by its enum name in src and stores that color, or EpgColor.DEFAULT
     * when absent. Example: src {Sports=BLUE} with key Movie gives dest Movie=DEFAULT.
     */
    public final void putColor(ProgramCategoryType key, Map<String, EpgColor> src, Map<ProgramCategoryType, EpgColor> dest) {
        EpgColor defaultColor = EpgColor.DEFAULT;
        dest.put(key, (src.containsKey(key.name())) ? src.get(key.name()) : defaultColor);
    }

    public final boolean applySelectedColors() {
        // Keys are category names. A later put for the same name overwrites an earlier one, in the
        // order blue, orange, green, red.
        Map<String, EpgColor> rawMap = new HashMap<String, EpgColor>();

        EpgGenreType genreBlue = (EpgGenreType) spinnerBlue.getSelectedItem();
        EpgGenreType genreOrange = (EpgGenreType) spinnerOrange.getSelectedItem();
        EpgGenreType genreGreen = (EpgGenreType) spinnerGreen.getSelectedItem();
        EpgGenreType genreRed = (EpgGenreType) spinnerRed.getSelectedItem();

        ProgramCategoryType programCategoryType;

        programCategoryType = EpgGenreType.changeToProgramCategoryType(genreBlue);
        // A genre that converts to null adds no entry, leaving that color unassigned.
        if (programCategoryType != null) {
            rawMap.put(programCategoryType.name(), EpgColor.BLUE);
        }

        programCategoryType = EpgGenreType.changeToProgramCategoryType(genreOrange);
        if (programCategoryType != null) {
            rawMap.put(programCategoryType.name(), EpgColor.ORANGE);
        }

        programCategoryType = EpgGenreType.changeToProgramCategoryType(genreGreen);
        if (programCategoryType != null) {
            rawMap.put(programCategoryType.name(), EpgColor.GREEN);
        }

        programCategoryType = EpgGenreType.changeToProgramCategoryType(genreRed);
        if (programCategoryType != null) {
            rawMap.put(programCategoryType.name(), EpgColor.RED);
        }

        Map<ProgramCategoryType, EpgColor> colorMap = new HashMap<ProgramCategoryType, EpgColor>();
        // Every category gets an entry, DEFAULT for those no spinner chose, so saving replaces the
        // whole earlier assignment.
        ProgramCategoryType[] categories = ProgramCategoryType.values();
        for (ProgramCategoryType category : categories) {
            putColor(category, rawMap, colorMap);
        }

        if (colorMap.isEmpty()) {
            return false;
        }
        // When no spinner chose Anime, its value here is DEFAULT, and that is what the two
        // categories receive.
        if (useLocalGenres) {
            // Animation and Tokusatsu share the color chosen for Anime.
            EpgColor epgColor = colorMap.get(ProgramCategoryType.Anime);
            colorMap.put(ProgramCategoryType.Animation, epgColor);
            colorMap.put(ProgramCategoryType.Tokusatsu, epgColor);
        }
        return prefs.saveColors(colorMap);
    }

    /**
     * Relies on None being in the adapter, and filterGenres never removes it.
     */
    public final void clearSpinners() {
        selectGenre(spinnerBlue, EpgGenreType.None);
        selectGenre(spinnerOrange, EpgGenreType.None);
        selectGenre(spinnerGreen, EpgGenreType.None);
        selectGenre(spinnerRed, EpgGenreType.None);
    }

    /**
     * None entries are skipped, so several spinners may be empty. Example: Sports, None, None,
     * Sports returns true, while Sports, None, None, Movie returns false.
     */
    public final boolean hasDuplicateSelection() {
        List<EpgGenreType> allGenres = new ArrayList<EpgGenreType>();
        allGenres.add((EpgGenreType) spinnerBlue.getSelectedItem());
        allGenres.add((EpgGenreType) spinnerOrange.getSelectedItem());
        allGenres.add((EpgGenreType) spinnerGreen.getSelectedItem());
        allGenres.add((EpgGenreType) spinnerRed.getSelectedItem());

        Set<EpgGenreType> items = new HashSet<EpgGenreType>();
        for (EpgGenreType genre : allGenres) {
            if (genre == EpgGenreType.None) {
                continue;
            }
            if (items.contains(genre)) {
                return true;
            } else {
                items.add(genre);
            }
        }

        return false;
    }

    /**
     * On a phone the view gets 16dp start and end padding and the buttons get no gap. Elsewhere
     * the view has no padding and each button gets a 20dp margin on the side facing the other. Dp
     * become pixels via applyDimension and are truncated by the cast, for example 16dp at density
     * 2.75 gives 44px.
     */
    public final void applyLayoutMargins(View view) {
        int actionPaddingLeft = 0;
        int actionPaddingRight = 0;
        int buttonPaddingRight = 0;
        if (ScreenUtil.isPhoneScreen(getContext())) {
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PHONE_PADDING_DP, metrics);
            actionPaddingLeft = actionPaddingRight = (int) px;
        } else {
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TABLET_PADDING_DP, metrics);
            buttonPaddingRight = (int) px;
        }

        view.setPaddingRelative(actionPaddingLeft, 0, actionPaddingRight, 0);

        LinearLayout.LayoutParams negLp = (LinearLayout.LayoutParams) view.findViewById(R.id.btn_negative).getLayoutParams();
        LinearLayout.LayoutParams posLp = (LinearLayout.LayoutParams) view.findViewById(R.id.btn_positive).getLayoutParams();
        negLp.setMarginEnd(buttonPaddingRight);
        posLp.setMarginStart(buttonPaddingRight);

        view.setPadding(
                actionPaddingLeft,
                0,
                actionPaddingRight,
                0);

        negLp.setMargins(0, 0, buttonPaddingRight, 0);
        posLp.setMargins(buttonPaddingRight, 0, 0, 0);

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.t_color_paper_00ecf0f1));
    }

    /**
     * Reads rootView, which is set in onContentViewCreated. Phones get no padding on the scroll
     * view. Larger screens get horizontal padding from a landscape or portrait dimension chosen by
     * the orientation passed in, which is why onConfigurationChanged passes the new one.
     */
    public final void applyPadding(int orientation) {
        ScrollView root = (ScrollView) rootView.findViewById(R.id.scroll_view);
        if (ScreenUtil.isPhoneScreen(getActivity())) {
            root.setPadding(0, 0, 0, 0);
        } else {
            int padding;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                padding = context.getResources().getDimensionPixelSize(R.dimen.func_popup_padding_horizontal_v);
            } else {
                padding = context.getResources().getDimensionPixelSize(R.dimen.func_popup_padding_horizontal_p);
            }

            root.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Keeps enum order and drops two genres per set: TV_Series and Kids when local genres apply,
     * Drama and Anime otherwise. Spinner positions therefore differ between the two modes.
     */
    public final List<EpgGenreType> filterGenres(List<EpgGenreType> genres) {
        List<EpgGenreType> filtered = new ArrayList<EpgGenreType>();
        for (EpgGenreType type : genres) {
            if (useLocalGenres) {
                if (type == EpgGenreType.TV_Series || type == EpgGenreType.Kids) {
                    continue;
                }
            } else {
                if (type == EpgGenreType.Drama || type == EpgGenreType.Anime) {
                    continue;
                }
            }
            filtered.add(type);
        }
        return filtered;
    }

    /**
     * A genre missing from the adapter (position -1) leaves the current selection unchanged.
     */
    public final void selectGenre(Spinner spinner, EpgGenreType genreType) {
        int pos = positionOf(spinner, genreType);
        if (pos >= 0) {
            spinner.setSelection(pos);
        }
    }

    /**
     * Returns -1 for a missing or empty adapter, and otherwise ArrayAdapter's position, which is
     * also -1 when the genre is absent.
     */
    public final int positionOf(Spinner spinner, EpgGenreType genreType) {
        EpgGenreAdapter adapter = (EpgGenreAdapter) spinner.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return -1;
        }
        return adapter.getPosition(genreType);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // rootView must be stored before applyPadding reads it, and setupSpinners must run before
        // setupButtons because both button listeners read the spinner fields.
        rootView = view;
        setupSpinners(view);
        setupButtons(view);

        applyLayoutMargins(view);
        applyPadding(getActivity().getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins and padding depend on screen class and orientation, so both are redone, while
        // the spinners keep their selections.
        applyLayoutMargins(getView());
        applyPadding(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context and useLocalGenres are assigned only while context is still null, so they are
        // read once per instance.
        if (context == null) {
            context = getActivity();
            useLocalGenres = EpgPrefs.isSourceJp(context);
        }

        setHasOptionsMenu(false);
    }
}
