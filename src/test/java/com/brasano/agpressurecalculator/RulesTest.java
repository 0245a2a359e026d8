/*
 * Checks the rules beneath the screens without driving them: per-tire loads with tool levers,
 * fitting filters over pressure tables, and validator bounds in metric and imperial units. It also
 * covers tire database queries, brand and model lists parsed from saved file names, and report
 * filling. Each test builds its inputs directly and traces a few worked values.
 */
package com.brasano.agpressurecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.brasano.agpressurecalculator.AxleLoad.HitchType;
import com.brasano.agpressurecalculator.AxleLoad.TireConfig;
import com.brasano.agpressurecalculator.mytractor.PressureRow;
import com.brasano.agpressurecalculator.mytractor.Tractor;
import com.brasano.agpressurecalculator.results.ReportTemplate;
import com.brasano.agpressurecalculator.results.TractorLibrary;
import com.brasano.agpressurecalculator.utils.Triplet;
import com.brasano.agpressurecalculator.validation.AnyValueValidator;
import com.brasano.agpressurecalculator.validation.LoadValidator;
import com.brasano.agpressurecalculator.validation.MinimumFactorValidator;
import com.brasano.agpressurecalculator.validation.PressureValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The rules behind the screens: loads per tire, fitting filters, validators, tire queries, saved
 * names and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void loadPerTireAddsTheToolOverItsLeverExceptForATrailer() {
        // Per-tire load is the axle load plus the tool load plus the tool load times distance over
        // wheelbase, all divided by the number of tires on the axle.
        AxleLoad load = new AxleLoad();
        load.frontAxleLoad = 3000;
        load.frontToolLoad = 800;
        load.frontToolDistance = 1.0f;
        load.wheelbase = 0;
        assertEquals(1900, load.getFrontLoadPerTire(), 1e-6);   // no wheelbase: no lever
        load.wheelbase = 2.0f;
        // Dual fitting puts four tires on the axle.
        load.setFrontTireType(TireConfig.DUAL);
        assertEquals(1050, load.getFrontLoadPerTire(), 1e-6);  // (3000 + 800 + 400) / 4

        load.rearAxleLoad = 4000;
        load.rearToolLoad = 1000;
        load.rearToolDistance = 2.0f;
        load.wheelbase = 2.5f;
        // The lever adds 1000 × 2.0 ÷ 2.5 = 800, so (4000 + 1000 + 800) ÷ 2 = 2900.
        assertEquals(2900, load.getRearLoadPerTire(), 1e-6);
        load.setHitchType(HitchType.TRAILER);
        // A trailer hitch drops the lever term: (4000 + 1000) ÷ 2 = 2500.
        assertEquals(2500, load.getRearLoadPerTire(), 1e-6);

        load.frontAxleLoad = 0;
        // An empty axle gives 0 even with a front tool and a wheelbase still set.
        assertEquals(0, load.getFrontLoadPerTire(), 1e-6);
    }

    @Test
    public void fittingFiltersKeepTheFirstSufficientRowOfTheirKeys() {
        // Keys give the speed with an optional fitting suffix. In each triplet the first value is
        // the pressure and the third is the load the row carries.
        CalculationResult tire = new CalculationResult();
        tire.table = new MultiValueMap<>();
        tire.table.addEntry("40km/h", new Triplet<>(1.0f, 100f, 1000f));
        tire.table.addEntry("40km/h", new Triplet<>(1.2f, 120f, 1500f));
        tire.table.addEntry("40km/h dual", new Triplet<>(0.8f, 80f, 900f));
        tire.table.addEntry("40km/h dual", new Triplet<>(1.0f, 100f, 1300f));
        tire.table.addEntry("40km/h triple", new Triplet<>(1.0f, 100f, 5000f));

        // For 1200 on single tires only the unsuffixed key stays, keeping its first row that
        // carries enough: 1000 is too low, so 1.2 at 1500 is kept.
        MultiValueMap<String, Float> single = TableFilter.filterEntries(tire.table, 1200, TireConfig.SINGLE);
        assertEquals(Collections.singleton("40km/h"), single.entries.keySet());
        assertEquals(1.2f, single.entries.get("40km/h").get(0).first, 0);
        // Dual keeps only its own key, where 900 fails and 1.0 at 1300 is the first that suffices.
        // The triple key matches neither fitting.
        MultiValueMap<String, Float> dual = TableFilter.filterEntries(tire.table, 1200, TireConfig.DUAL);
        assertEquals(Collections.singleton("40km/h dual"), dual.entries.keySet());
        assertEquals(1.0f, dual.entries.get("40km/h dual").get(0).first, 0);
        // 1600 exceeds every single row, so nothing is left.
        assertFalse(TableFilter.filterEntries(tire.table, 1600, TireConfig.SINGLE).hasEntries());

        // maxLoad takes the largest capacity among the rows of that fitting, ignoring the triple
        // row's 5000.
        assertEquals(1500f, tire.maxLoad(TireConfig.SINGLE), 0);
        assertEquals(1300f, tire.maxLoad(TireConfig.DUAL), 0);
    }

    @Test
    public void validatorsCheckInclusiveBoundsInTheShownUnits() {
        TireData metric = new ImplementProfile();
        TireData imperial = new ImperialUnits();
        // Bounds are in metres and inclusive, while imperial input is in feet and scaled: 4.0 m is
        // about 13.12 ft, so 13.1 passes and 13.2 fails. The third argument lets empty input pass,
        // yet non-numeric text still fails.
        PressureValidator distance = new PressureValidator(0.1, 4.0);
        assertTrue(distance.validate("4.0", metric, false));
        assertFalse(distance.validate("4.01", metric, false));
        assertTrue(distance.validate("13.1", imperial, false));   // feet
        assertFalse(distance.validate("13.2", imperial, false));
        assertFalse(distance.validate("abc", metric, true));
        assertTrue(distance.validate("", metric, true));
        assertFalse(distance.validate("", metric, false));
        assertEquals(13.12, distance.scaleUpper(imperial), 0.01);

        LoadValidator wheelbase = new LoadValidator();
        // The wheelbase minimum is 1.0, inclusive.
        assertTrue(wheelbase.validate("1.0", metric, false));
        assertFalse(wheelbase.validate("0.9", metric, false));

        MinimumFactorValidator axle = new MinimumFactorValidator();
        // Axle values must be above zero: 0 fails and 0.01 passes in either unit.
        assertFalse(axle.validate("0", metric, false));
        assertTrue(axle.validate("0.01", imperial, false));
        // Even the any-value validator rejects empty input when empty is not allowed.
        assertFalse(new AnyValueValidator().validate("", metric, false));
    }

    @Test
    public void tireQueriesFilterByEveryChosenColumn() {
        Context context = RuntimeEnvironment.getApplication();
        LookupRepository lookups = LookupRepository.getInstance();
        // Null arguments leave a column unfiltered, so width 480 and rim 38 narrow the
        // designations to one. Every list begins with a blank choice.
        lookups.loadFromDatabase(context, null, "480", null, "38", null);
        assertEquals(Arrays.asList("", "480/70 R38 TRACTION"), lookups.getDesignations());
        // Filtering by range alone yields its distinct widths and rims, in ascending order.
        lookups.loadFromDatabase(context, "YIELDBIB", null, null, null, null);
        assertEquals(Arrays.asList("", "380", "480"), lookups.getWidths());
        assertEquals(Arrays.asList("", "46"), lookups.getRims());
        // A quote inside the value neither breaks the query nor matches, leaving only the blank.
        lookups.loadFromDatabase(context, "O'Brien", null, null, null, null);
        assertEquals(Collections.singletonList(""), lookups.getRanges());
    }

    @Test
    public void savedFileNamesGiveTheBrandAndModelLists() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "MichelinAGPC/MyTractor");
        folder.mkdirs();
        // Names are split on underscores: brand first, model second, and the rest as id, so my_id
        // is one id. The extension check ignores case. Names without underscores, and files not
        // ending in xml, are skipped, and Abc is listed once.
        for (String name : new String[]{"Abc_X1_my_id.xml", "Abc_X2_3.XML", "Plain.xml", "Def_Y_1.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        TractorLibrary library = TractorLibrary.getInstance();
        library.loadFromStorage();
        assertEquals(Arrays.asList("", "Abc"), library.getBrandOptions());
        assertEquals(Arrays.asList("", "X1", "X2"), library.getModelOptions());
    }

    @Test
    public void theReportFillsEveryPlaceholderAndAlternatesTheRows() {
        Context context = RuntimeEnvironment.getApplication();
        Tractor tractor = new Tractor();
        tractor.brand = "Agri";
        tractor.frontAxle.tireFitting = "DUAL";
        // $ and backslash are special in java.util.regex replacement strings, and the note must
        // still appear literally in the report.
        tractor.rearAxle.note = "Ballast: $1 \\ front";
        for (String speed : new String[]{"10 km/h", "30 km/h", "40 km/h"}) {
            tractor.frontAxle.rows.add(new PressureRow(speed, "1.0 bar"));
        }
        ReportTemplate report = new ReportTemplate(context, R.raw.mytractor_email_report);
        report.fillFromTractor(new Date(), "", tractor, true);
        String text = report.render();
        // No % left means every placeholder was filled.
        assertFalse(text, text.contains("%"));
        assertTrue(text, text.contains("Ballast: $1 \\ front"));
        // With the last argument true the fitting shows as its localized text; with false, the raw
        // DUAL is kept.
        assertTrue(text.contains(context.getString(R.string.tire_fitting_dual)));
        // Speed rows alternate gray and white starting with gray, and the two lines sit next to
        // each other with nothing between them.
        String gray = String.format(context.getString(R.string.report_speed_pressure_line_gray), "10 km/h", "1.0 bar");
        String white = String.format(context.getString(R.string.report_speed_pressure_line_white), "30 km/h", "1.0 bar");
        assertTrue(text, text.contains(gray + white));

        report.fillFromTractor(new Date(), "", tractor, false);
        assertTrue(report.render().contains("DUAL"));
    }
}
