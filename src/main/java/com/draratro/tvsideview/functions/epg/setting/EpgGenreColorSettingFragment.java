/*
 * Lets the user pick one program genre for each of four EPG colours (blue, orange, green, red),
 * using four spinners that share one adapter. When the content view is created, the spinners are
 * bound and filled from the colour map in EpgColorStore. If the map is empty, or was stored for
 * the other region, region defaults are shown instead. On save, the selections become a map of
 * every ProgramCategoryType to a colour, with DEFAULT for unpicked ones, and the region's
 * colour-set mode is stored with it. Padding and button margins depend on phone versus tablet and
 * on orientation, and are reapplied after configuration changes.
 */
package com.draratro.tvsideview.functions.epg.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.draratro.tvsideview.common.epg.EpgRegionUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ResourceUtil;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EpgGenreColorSettingFragment extends FunctionFragment {

    /**
     * Set to the hosting activity on the first onCreate. The spinner adapter, colour resources and
     * the store all use it.
     */
    Context context;

    static final String TAG = EpgGenreColorSettingFragment.class.getSimpleName();

    /**
     * Chosen once from the region and used in three places: which genres the spinners offer, which
     * defaults apply, and which colour-set mode is stored.
     */
    private boolean isJapanModel = false;
    private Spinner blueSpinner;
    private Spinner orangeSpinner;
    private Spinner greenSpinner;
    private Spinner redSpinner;
    /**
     * Created lazily in initSpinners, which needsMigration and saveGenreColors rely on, so the
     * content view must exist before a save.
     */
    private EpgColorStore colorStore;
    private View rootView;
    /**
     * Converted to pixels in setupButtonLayout. The phone value becomes side padding on the root
     * view; the tablet value becomes the gap between the two buttons.
     */
    private static final int PHONE_BUTTON_MARGIN_DP = 16;
    private static final int TABLET_BUTTON_MARGIN_DP = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so the context and region flag are taken only once per instance.
        if (context == null) {
            context = getActivity();
            isJapanModel = EpgRegionUtil.isJapanRegion(context);
        }
        setHasOptionsMenu(false);
    }

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // Stored before applyScrollPadding runs, because that method looks up the scroll view
        // through rootView.
        rootView = view;
        initSpinners(view);
        setupButtons(view);
        setupButtonLayout(view);
        applyScrollPadding(getActivity().getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation reruns both layout steps for the new configuration; for tablets the scroll
        // padding depends on orientation.
        setupButtonLayout(getView());
        applyScrollPadding(newConfig.orientation);
    }

    @Override
    protected boolean finishWithResult() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        // The calling activity receives RESULT_OK with this fixed value under the result key, and
        // is then finished.
        data.putInt("epgGenreColorResultKey", 11);
        intent.putExtras(data);

        Activity activity = getActivity();
        // When the fragment is detached there is no activity to receive the result, so only the
        // base class runs.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        return super.finishWithResult();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.epg_color_setting;
    }

    @Override
    protected int getLayerLevel() {
        return 0;
    }

    @Override
    protected String getFunctionId() {
        return "service:sony.com:tvsideview:epg";
    }

    private void applyScrollPadding(int orientation) {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.epg_setting_scroll_view);

        // Phones get no scroll padding in either orientation.
        if (ScreenUtil.isPhoneScreen(getActivity())) {
            scrollView.setPadding(0, 0, 0, 0);
            return;
        }

        int padding;
        // On tablets the side padding comes from a landscape or portrait dimension and is applied
        // to left and right only.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padding = context.getResources().getDimensionPixelSize(
                    R.dimen.epg_genre_color_setting_side_padding_tab_land);
        } else {
            padding = context.getResources().getDimensionPixelSize(
                    R.dimen.epg_genre_color_setting_side_padding_tab_port);
        }
        scrollView.setPadding(padding, 0, padding, 0);
    }

    private void initSpinners(View view) {
        // Keeps the enum order of EpgGenreType, minus the genres hidden for the current region.
        List<EpgGenreType> genreTypeList = Arrays.asList(EpgGenreType.values());
        genreTypeList = filterGenres(genreTypeList);

        // One adapter instance backs all four spinners, so each offers the same genre list.
        GenreSpinnerAdapter genreSpinnerAdapter = new GenreSpinnerAdapter(
                context, com.draratro.beamly.R.layout.ui_common_spinner_b_item, genreTypeList);
        genreSpinnerAdapter
                .setDropDownViewResource(com.draratro.beamly.R.layout.ui_common_spinner_b_item);

        blueSpinner = bindSpinner(view, R.id.prop_blue, R.color.epg_blue_future, genreSpinnerAdapter);
        orangeSpinner = bindSpinner(view, R.id.prop_orange, R.color.epg_orange_future, genreSpinnerAdapter);
        greenSpinner = bindSpinner(view, R.id.prop_green, R.color.epg_green_future, genreSpinnerAdapter);
        redSpinner = bindSpinner(view, R.id.prop_red, R.color.epg_red_future, genreSpinnerAdapter);

        if (colorStore == null) {
            colorStore = new EpgColorStore(context);
        }
        Map<ProgramCategoryType, EpgColor> genreMap = colorStore.loadColors();
        // Falls back to the region defaults when nothing is stored, or when the stored colours
        // belong to the other region's genre set.
        if (needsMigration() || genreMap.isEmpty()) {
            applyDefaultGenres();
            return;
        }

        ProgramCategoryType[] genreTypes = ProgramCategoryType.values();

        // All four spinners are reset to None first, so a colour with no stored category shows
        // None.
        clearSpinnerSelections();

        // Every category is visited, and its stored colour chooses the spinner. If two categories
        // share a colour, the one later in enum order wins, because setSelection overwrites.
        // Categories stored as DEFAULT leave every spinner unchanged.
        for (ProgramCategoryType type : genreTypes) {
            EpgGenreType sonyGenreType = EpgGenreType.changeToLocalGenreId(type, isJapanModel);
            EpgColor genreColor = genreMap.get(type);
            switch (genreColor) {
                case BLUE:
                    selectGenre(blueSpinner, sonyGenreType);
                    break;
                case ORANGE:
                    selectGenre(orangeSpinner, sonyGenreType);
                    break;
                case GREEN:
                    selectGenre(greenSpinner, sonyGenreType);
                    break;
                case RED:
                    selectGenre(redSpinner, sonyGenreType);
                    break;
                default:
                    break;
            }
        }
    }

    private List<EpgGenreType> filterGenres(List<EpgGenreType> list) {
        List<EpgGenreType> result = new ArrayList<>();
        for (EpgGenreType type : list) {
            // Japan hides TV_Series and Kids, and other regions hide Drama and Anime. For example,
            // a non-Japan model never offers Drama.
            boolean excludeForCurrentRegion = isJapanModel
                    ? (type == EpgGenreType.TV_Series || type == EpgGenreType.Kids)
                    : (type == EpgGenreType.Drama || type == EpgGenreType.Anime);
            if (!excludeForCurrentRegion) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * Paints the row's colour swatch from the given colour resource, then attaches the shared
     * adapter to the row's spinner.
     */
    private Spinner bindSpinner(View root, int propId, int colorResId, GenreSpinnerAdapter adapter) {
        ViewGroup propLayout = (ViewGroup) root.findViewById(propId);
        propLayout.findViewById(R.id.genre_color)
                .setBackgroundColor(ResourceUtil.getColor(context, colorResId));
        Spinner spinner = (Spinner) propLayout.findViewById(R.id.genre_spinner);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * The green default follows the region filter: Drama is offered only in Japan, and TV_Series
     * only elsewhere.
     */
    private void applyDefaultGenres() {
        selectGenre(blueSpinner, EpgGenreType.Sports);
        selectGenre(orangeSpinner, EpgGenreType.Music);
        if (isJapanModel) {
            selectGenre(greenSpinner, EpgGenreType.Drama);
        } else {
            selectGenre(greenSpinner, EpgGenreType.TV_Series);
        }
        selectGenre(redSpinner, EpgGenreType.Movie);
    }

    private void clearSpinnerSelections() {
        selectGenre(blueSpinner, EpgGenreType.None);
        selectGenre(orangeSpinner, EpgGenreType.None);
        selectGenre(greenSpinner, EpgGenreType.None);
        selectGenre(redSpinner, EpgGenreType.None);
    }

    /**
     * A genre absent from the adapter, for example one filtered out for the region, leaves the
     * current selection as it is.
     */
    private void selectGenre(Spinner spinner, EpgGenreType type) {
        int position = findGenrePosition(spinner, type);
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    private int findGenrePosition(Spinner spinner, EpgGenreType type) {
        GenreSpinnerAdapter adapter = (GenreSpinnerAdapter) spinner.getAdapter();
        // Returns -1 when the spinner has no adapter or the adapter is empty; selectGenre then
        // does nothing.
        if (adapter == null || adapter.isEmpty()) {
            return -1;
        }
        return adapter.getPosition(type);
    }

    private void setupButtons(View view) {
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setText(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        Button okButton = (Button) view.findViewById(R.id.ok);
        okButton.setText(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING);
        okButton.setOnClickListener(new OkClickListener(this));
    }

    /**
     * None is skipped, so several spinners at None do not count as duplicates. For example,
     * Sports, None, None, Sports gives true, while Sports, None, None, Music gives false.
     */
    final boolean hasDuplicateGenres() {
        List<EpgGenreType> result = new ArrayList<>();
        result.add((EpgGenreType) blueSpinner.getSelectedItem());
        result.add((EpgGenreType) orangeSpinner.getSelectedItem());
        result.add((EpgGenreType) greenSpinner.getSelectedItem());
        result.add((EpgGenreType) redSpinner.getSelectedItem());

        Set<EpgGenreType> uniqueCheckSet = new HashSet<>();
        for (EpgGenreType type : result) {
            if (type == EpgGenreType.None) {
                continue;
            }
            if (uniqueCheckSet.contains(type)) {
                return true;
            }
            uniqueCheckSet.add(type);
        }
        return false;
    }

    /**
     * Keyed by category name. If two spinners resolve to the same category, the later put wins in
     * the order blue, orange, green, red. A selection that maps to a null category is not stored.
     */
    final boolean saveGenreColors() {
        Map<String, EpgColor> savedMap = new HashMap<>();
        EpgGenreType blueSelection = (EpgGenreType) blueSpinner.getSelectedItem();
        EpgGenreType orangeSelection = (EpgGenreType) orangeSpinner.getSelectedItem();
        EpgGenreType greenSelection = (EpgGenreType) greenSpinner.getSelectedItem();
        EpgGenreType redSelection = (EpgGenreType) redSpinner.getSelectedItem();

        ProgramCategoryType blueGenre = EpgGenreType.changeToProgramCategoryType(blueSelection);
        if (blueGenre != null) {
            savedMap.put(blueGenre.name(), EpgColor.BLUE);
        }
        ProgramCategoryType orangeGenre = EpgGenreType.changeToProgramCategoryType(orangeSelection);
        if (orangeGenre != null) {
            savedMap.put(orangeGenre.name(), EpgColor.ORANGE);
        }
        ProgramCategoryType greenGenre = EpgGenreType.changeToProgramCategoryType(greenSelection);
        if (greenGenre != null) {
            savedMap.put(greenGenre.name(), EpgColor.GREEN);
        }
        ProgramCategoryType redGenre = EpgGenreType.changeToProgramCategoryType(redSelection);
        if (redGenre != null) {
            savedMap.put(redGenre.name(), EpgColor.RED);
        }

        // Every ProgramCategoryType gets an entry, with DEFAULT for categories no spinner picked.
        Map<ProgramCategoryType, EpgColor> resultMap = new HashMap<>();
        ProgramCategoryType[] types = ProgramCategoryType.values();
        for (ProgramCategoryType type : types) {
            resolveColor(type, savedMap, resultMap);
        }

        boolean isSaveSuccess = false;
        if (!resultMap.isEmpty()) {
            // In Japan the Animation and Tokusatsu categories copy the colour chosen for Anime.
            // For example, if Anime is GREEN, all three become GREEN.
            if (isJapanModel) {
                EpgColor color = resultMap.get(ProgramCategoryType.Anime);
                resultMap.put(ProgramCategoryType.Animation, color);
                resultMap.put(ProgramCategoryType.Tokusatsu, color);
            }
            // The region mode is written before the colours, and the store's result for saving the
            // colours is what gets returned.
            applyColorSetMode();
            isSaveSuccess = colorStore.saveColors(resultMap);
        }
        return isSaveSuccess;
    }

    private void resolveColor(ProgramCategoryType key, Map<String, EpgColor> savedMap,
            Map<ProgramCategoryType, EpgColor> resultMap) {
        EpgColor defaultColor = EpgColor.DEFAULT;
        // Looks up the category by its enum name, which is the key format used when savedMap was
        // built.
        resultMap.put(key, savedMap.containsKey(key.name()) ? savedMap.get(key.name()) : defaultColor);
    }

    // 1 marks colors saved for the Japan model, 2 for other regions
    private void applyColorSetMode() {
        if (isJapanModel) {
            colorStore.setColorSetMode(1);
        } else {
            colorStore.setColorSetMode(2);
        }
    }

    // True when the stored colors were not saved for the current region
    private boolean needsMigration() {
        // Any mode value other than 1 or 2 also returns true, so the region defaults are shown.
        switch (colorStore.getColorSetMode()) {
            case 1:
                return !isJapanModel;
            case 2:
                return isJapanModel;
            default:
                return true;
        }
    }

    /**
     * On phones the root view gets 16dp side padding and the buttons get no gap. On tablets the
     * root has no side padding, and each button gets 20dp on the side facing the other. Example:
     * at a density of 2.0, 16dp becomes 32px and 20dp becomes 40px.
     */
    private void setupButtonLayout(View view) {
        LinearLayout.LayoutParams cancelButtonParams =
                (LinearLayout.LayoutParams) view.findViewById(R.id.cancel).getLayoutParams();
        LinearLayout.LayoutParams okButtonParams =
                (LinearLayout.LayoutParams) view.findViewById(R.id.ok).getLayoutParams();

        int layoutSideMargin;
        int buttonMargin;

        if (ScreenUtil.isPhoneScreen(getContext())) {
            layoutSideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PHONE_BUTTON_MARGIN_DP, getResources().getDisplayMetrics());
            buttonMargin = 0;
        } else {
            buttonMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TABLET_BUTTON_MARGIN_DP, getResources().getDisplayMetrics());
            layoutSideMargin = (int) 0;
        }

        // Relative padding and start/end margins exist only from API 17, so they are set only
        // there; the absolute left/right values below are applied on every version.
        if (Build.VERSION.SDK_INT >= 17) {
            view.setPaddingRelative(layoutSideMargin, 0, layoutSideMargin, 0);
            cancelButtonParams.setMarginEnd(buttonMargin);
            okButtonParams.setMarginStart(buttonMargin);
        }
        view.setPadding(layoutSideMargin, 0, layoutSideMargin, 0);
        cancelButtonParams.setMargins(0, 0, buttonMargin, 0);
        okButtonParams.setMargins(buttonMargin, 0, 0, 0);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_background));
    }
}
