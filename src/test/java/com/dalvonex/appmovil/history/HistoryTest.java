package com.dalvonex.appmovil.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MovementDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MovementsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PdfViewerActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MonthExpenses;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.testing.App;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Collections;

/** The jobs of issue 13 (history and information), each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    static final String DEMO = "demo@dalvonex.example";
    static final String PASSWORD = "Demo1234";

    static App signedIn(String email) {
        App app = App.launch().signIn(email, PASSWORD);
        app.waitFor(MenuActivity.class);
        return app;
    }

    /** The expenses screen's tab of a month (yyyyMM), as the screen titles it. */
    static String monthTab(String month) throws ParseException {
        String language = SessionData.getInstance(RuntimeEnvironment.getApplication()).getLanguage();
        return MonthExpenses.getOutDateFormat(language).format(MonthExpenses.getDateFormat(language).parse(month)).toUpperCase();
    }

    /** Job 1: the movements of a month and type, one movement's details, and its PDF downloaded. */
    @Test
    public void theMovementsOfAMonthAndTypeOpenTheirDetailsAndDownloadTheirPdf() throws Exception {
        App app = signedIn(DEMO);
        app.tap(R.id.expenses_button);
        app.waitFor(ExpensesActivity.class);
        app.tapText(monthTab("202405"));
        app.tapText("12.90");

        app.waitFor(MovementsActivity.class);
        app.waitForText("Lavado Express Chamartín");
        assertFalse(app.texts().contains("Estación Castellana"));
        assertFalse(app.texts().contains("Parking Plaza Castilla"));

        app.tapText("Lavado Express Chamartín");
        app.waitFor(MovementDetailsActivity.class);
        app.waitForText("Lavado Express Chamartín");
        app.tap(R.id.toolbar_download_textView);
        PdfViewerActivity viewer = app.waitFor(PdfViewerActivity.class);
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        app.waitFor("the movement's PDF", () -> pdf.getPageCount() > 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(R.id.download_imageView);
        File saved = new File(PdfViewerActivity.getMovementsSavingPath(Collections.singletonList("M9002")));
        assertTrue(saved.exists());
        assertEquals("%PDF-", new String(Files.readAllBytes(saved.toPath()), 0, 5, "ISO-8859-1"));
    }
}
