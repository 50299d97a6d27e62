/*
 * Robolectric tests of the wizard engine. One long run walks the sample profile's inspection
 * wizard (id 10) through seven modules, then checks the single event it saves, the uploads of its
 * media and the PDF report. The other tests build Wizard objects from inline XML through wizard()
 * and xml(), or call single controls, and check one rule each. Helpers read private fields with
 * ReflectionHelpers: control() searches the activity's wizards, of() searches a given Wizard, and
 * field() and text() act on a control's view. All of them rely on AppDriver's static activity and
 * dialog(), so launch() must run first.
 */
package com.fenlarel.routeassistant2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import complements.audio.ras_audio_recorder.RasAudioRecorder;
import profiles.controls.Control;
import profiles.controls.ControlDate;
import profiles.controls.ControlListUnique;
import profiles.controls.ControlReport;
import profiles.controls.ControlText;
import profiles.modules.Module;
import profiles.wizards.Wizard;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.fenlarel.routeassistant2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 (wizard with every control type), 25 (photo, gallery, signature and audio uploads) and 27 (report PDF). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.GpsStatusShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WizardTest {

    @Test
    public void wizardTakesEveryControlSavesItsValuesUploadsTheMediaAndWritesTheReport() throws Exception {
        // Without <scaleFactor> the photo and gallery keep the default factor (SLIPS #24).
        serveProfileWithout("numar", "function_value", "scaleFactor");
        // The media-store provider is registered before launch, so content calls to
        // MediaStore.AUTHORITY during the run reach AppDriver.MediaScanner.
        startStubs();
        org.robolectric.Robolectric.setupContentProvider(AppDriver.MediaScanner.class, MediaStore.AUTHORITY);
        launch();
        // Leaves the main screen showing the function buttons, where the wizard's button is found
        // by its label.
        loginAndStartWork();

        // Opening the wizard shows its first dialog, which the positive tap accepts.
        tap(view(button(0, "Inspecci\u00f3n")));
        assertEquals("Inspecci\u00f3n de servicio", title());
        tapDialogButton(BUTTON_POSITIVE);

        // Module 2: text with suggestions, number (the key), text saved in tags, date, e-mail, phone.
        assertEquals("Datos de la visita", title());
        // text() sets the field and idles, so each control's listeners run before the next value
        // is typed.
        text(2, 11, "Ana Mora");
        // The key number starts at 0 so that the later positive tap takes the false branch; it is
        // set to 2 after coming back.
        text(2, 12, "0");
        text(2, 13, "CLI-00101");
        text(2, 14, "OT-5541");
        text(2, 16, "ana@cliente.cr");
        text(2, 17, "2222-3333");
        ((View) field(2, 15, "tvData")).performClick();
        // The date control opens a DatePickerDialog, taken here as the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is the sixth month, which is why the expected
        // event holds 06 for this field.
        picker.updateDate(2025, 5, 15);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // 0 equipment checked: the false branch skips to module 5; back returns to module 2.
        tapDialogButton(BUTTON_POSITIVE);
        // The false branch is confirmed by the title of module 5 before going back.
        assertEquals("Identificaci\u00f3n", title());
        tapDialogButton(BUTTON_NEGATIVE);
        assertEquals("Datos de la visita", title());
        // With 2 the same positive tap now leads to module 3.
        text(2, 12, "2");
        tapDialogButton(BUTTON_POSITIVE);

        // Module 3: photo taken by the camera, then the list; the required gallery still holds it back (SLIPS #23).
        assertEquals("Estado del equipo", title());
        ((View) field(3, 32, "ll")).performClick();
        // The camera control starts an activity for a result. Its EXTRA_OUTPUT Uri is the path the
        // control reads, so writing a 320x240 JPEG there before delivering the result is what the
        // control loads.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 320, 240);
        // The camera result carries no data Intent; the picture is taken from the output path.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 0); // "Con falla"
        idle();
        assertEquals("Estado del equipo", title());
        ((View) field(3, 33, "ll")).performClick();
        // The gallery result instead carries the picked file's Uri as its data, pointing at a JPEG
        // written under the cache directory.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        jpeg(picked, 300, 200);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        tapDialogButton(BUTTON_POSITIVE);

        // Module 4: multiple list and a voice note, stopped from the recording dialog (SLIPS #26).
        assertEquals("Detalle de la falla", title());
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 0);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 0);
        ((View) field(4, 42, "recordingButton")).performClick();
        // The recorder starts asynchronously, so waitFor polls its flag for up to 5 s before the
        // stop button is used.
        assertTrue(waitFor(() -> RasAudioRecorder.getInstance().recording, 5000));
        tapDialogButton(BUTTON_NEGATIVE); // "Detener grabación"
        // lastSavedAudio is a base name; the file on disk adds .3gp in the recorder's audio
        // directory, and the same name appears in the event.
        String audio = RasAudioRecorder.getInstance().lastSavedAudio;
        File audioFile = new File(RasAudioRecorder.getInstance().getAudioDirectory(), audio + ".3gp");
        // Gives the upload check below a file that can be followed until it is deleted.
        java.nio.file.Files.write(audioFile.toPath(), new byte[]{1, 2, 3, 4}); // the device's recorder writes the file
        tapDialogButton(BUTTON_POSITIVE);

        // Module 5: QR scanned through the capture activity, server autocomplete (the key).
        assertEquals("Identificaci\u00f3n", title());
        ((View) field(5, 51, "image")).performClick();
        // The scanner's text comes back in the SCAN_RESULT extra, and EQ-7781 then appears as
        // control 51's value.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EQ-7781"));
        idle();
        text(5, 53, "Bomba A");
        tapDialogButton(BUTTON_POSITIVE);

        // Module 6: show text, query, plot and web page take no value.
        assertEquals("Consulta y gr\u00e1fico", title());
        // Module 6 has nothing to fill in, so one positive tap moves on.
        tapDialogButton(BUTTON_POSITIVE);

        // Module 7: signature, the reference offered back from the tags, the report.
        assertEquals("Cierre", title());
        // Adapter items are Parameter objects, and the first one's label is the value typed into
        // module 2's control 14.
        android.widget.AutoCompleteTextView ref = field(7, 72, "tvData");
        assertEquals("OT-5541", ((profiles.parameters.Parameter) ref.getAdapter().getItem(0)).getLabel());
        text(7, 72, "OT-5541");
        View canvas = field(7, 71, "canvas");
        // Down, move and up share the down time t, with event times 50 and 90 ms later, forming
        // one stroke on the canvas. That stroke gives the signature a value, which the event
        // pattern captures as digits.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 90, 80, 0));
        idle();
        // The public Documents folder is created first, because the report is expected under
        // Documents/pdfdemo.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs(); // a device has its public Documents folder
        ((View) field(7, 73, "btReport")).performClick();
        // The toast is polled for up to 20 s, since the report may finish after the click returns.
        assertTrue(waitFor(() -> "Reporte PDF guardado en Documents/pdfdemo".equals(ShadowToast.getTextOfLatestToast()), 20000));
        File[] pdfs = new File(documents, "pdfdemo").listFiles();
        // Exactly one file in pdfdemo shows that one report was written.
        assertEquals(1, pdfs.length);
        // ISO-8859-1 maps each byte to one character, so the header check reads the first raw
        // bytes.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1").startsWith("%PDF-"));
        // The first tap moves past module 7, and the second confirms finishing; no dialog should
        // remain afterwards.
        tapDialogButton(BUTTON_POSITIVE);
        tapDialogButton(BUTTON_POSITIVE); // finish: confirm
        assertNull(dialog());

        // Started again and cancelled: no second event.
        tap(view(button(0, "Inspecci\u00f3n")));
        // The neutral button cancels the restarted wizard, and the next check shows it saved
        // nothing.
        tapDialogButton(android.content.DialogInterface.BUTTON_NEUTRAL);
        assertNull(dialog());
        // events(22) lists the saved events of type 22; one entry means only the finished run was
        // recorded.
        List<String> ev = events(22);
        assertEquals(1, ev.size());
        // The three numeric groups capture the file names of the photo, the gallery picture and
        // the signature. The multiple list is written as its count, then its items joined by
        // lowercase #sc#. Controls with no value (52, 54, 63, 74) appear as #EQ# with nothing
        // after it.
        Matcher m = Pattern.compile("22\\|isolated\\|\\w+\\|WZRD#EQ#0010"
                + "#SC#00020011#EQ#Ana Mora#SC#00020012#EQ#2#SC#00020013#EQ#CLI-00101#SC#00020014#EQ#OT-5541"
                + "#SC#00020015#EQ#15-06-2025#SC#00020016#EQ#ana@cliente.cr#SC#00020017#EQ#2222-3333"
                + "#SC#00030031#EQ#Con falla#SC#00030032#EQ#(\\d+)#SC#00030033#EQ#(\\d+)"
                + "#SC#00040041#EQ#2#sc#Fuga#sc#Ruido#SC#00040042#EQ#" + audio
                + "#SC#00050051#EQ#EQ-7781#SC#00050052#EQ##SC#00050053#EQ#Bomba A#SC#00050054#EQ##SC#00060063#EQ#"
                + "#SC#00070071#EQ#(\\d+)#SC#00070072#EQ#OT-5541#SC#00070074#EQ#").matcher(ev.get(0));
        // The event string is the failure message, so a mismatch shows the whole string.
        assertTrue(ev.get(0), m.matches());

        // Each picture and the recording reach the stub once and are deleted here (SLIPS #28: one upload each).
        File up = new File("target/stubs-data/uploads");
        // Each pair is an upload folder and a file name. A file passes only when it exists under
        // target/stubs-data/uploads and the stub's upload table holds exactly one row for it,
        // which is the one-upload-per-file rule.
        for (String[] f : new String[][]{{"image", m.group(1) + ".jpg"}, {"image", m.group(2) + ".jpg"}, {"image", m.group(3) + ".jpg"}, {"audio", audio + ".3gp"}})
            assertTrue(f[1], waitFor(() -> new File(up, f[0] + "/" + f[1]).exists()
                    && "1".equals(sql("select count(*) from rmstub.upload where name = ?", f[1])), 20000));
        // The photo was written 320 px wide, so a sent width of 320 means the default factor did
        // not rescale it.
        Bitmap sent = BitmapFactory.decodeFile(new File(up, "image/" + m.group(1) + ".jpg").getPath());
        assertEquals(320, sent.getWidth()); // SLIPS #24: the default factor keeps the size
        // After upload the local audio file is gone, and the image folder beside the audio folder
        // is empty.
        assertFalse(audioFile.exists());
        assertEquals(0, new File(audioFile.getParentFile().getParentFile(), "image").list().length);
    }

    /** Rules of single controls that the sample profile does not reach (SLIPS #21, #22, #25, #27, #29). */
    @Test
    public void controlsReadTheirTagsAndTakeEmptyValues() throws Exception {
        // Only launch() runs: these controls are built with a null first argument from XML and
        // need the activity, not the stubs.
        launch();
        // #21: a plan tag gives the next module.
        assertEquals(5, new ControlReport(null, xml("<control idBd='1'><idNextModuleTrue>0</idNextModuleTrue><idNextModuleTruePlan>5</idNextModuleTruePlan></control>")).getIdNextModule());
        // #22: the chosen day equal to the comparison day takes the true branch.
        ControlDate date = new ControlDate(null, xml("<control idBd='2'><label>F</label><minimumYear>2000</minimumYear><typeComparison>equals</typeComparison>"
                + "<comparisonValue>15-06-2025</comparisonValue><idNextModuleTrue>3</idNextModuleTrue><idNextModuleFalse>4</idNextModuleFalse></control>"));
        ((java.util.Calendar) ReflectionHelpers.getField(date, "myCalendar")).set(2025, 5, 15);
        // Equal days take idNextModuleTrue, 3, not the false branch's 4.
        assertEquals(3, date.getIdNextModule());
        // #27: an optional single list with nothing chosen gives an empty value and the list's own next module.
        ControlListUnique list = new ControlListUnique(null, xml("<control idBd='3'><label>L</label><required>0</required><idNextModuleTrue>5</idNextModuleTrue>"
                + "<parameters><parameter><label>A</label><idNextModule>4</idNextModule></parameter></parameters></control>"));
        // printData is switched on before getData, which then gives the id padded to four digits
        // and an empty value: 0003#EQ#.
        list.setPrintData(true);
        assertEquals("0003#EQ#", list.getData());
        // With no item chosen, the answer is the control's own 5 and not the parameter's 4.
        assertEquals(5, list.getIdNextModule());
        // #29: a text saved in tags without a comparison still reads its suggestions.
        ControlText text = new ControlText(null, xml("<control idBd='4'><label>T</label><minimumChar>0</minimumChar><saveInRasTags>t</saveInRasTags>"
                + "<parameters><parameter><label>Uno</label><valueAutocomplete>U-1</valueAutocomplete></parameter></parameters></control>"));
        // The single parameter becomes the adapter's single suggestion, although the control has
        // no comparison tags.
        assertEquals(1, ((android.widget.AutoCompleteTextView) text.generate()).getAdapter().getCount());
        // #25: a module with a required ID-card scanner shows, and the scanner asks for PDF_417 codes.
        Wizard w = new Wizard(xml("<wizard><idBd>9</idBd><name>W</name><dateCreate>2026-01-05 08:00:00 -0600</dateCreate><initialModule>1</initialModule><modules>"
                + "<module type='capture' idBd='1'><label>Cedula</label><idCtrlKey>5</idCtrlKey><controls><control type='qr_intel' idBd='5'><label>C</label>"
                + "<minimumChar>0</minimumChar><idNextModuleTrue>-1</idNextModuleTrue><required>1</required><typeScannerCode>cedula_cr</typeScannerCode></control>"
                + "</controls></module></modules></wizard>"));
        // generate(-1) shows the module's dialog, whose title is its label.
        w.getModules().get(0).generate(-1);
        assertEquals("Cedula", title());
        ((View) ((java.util.List<?>) ReflectionHelpers.getField(w.getModules().get(0), "controls")).stream()
                .map(c -> ReflectionHelpers.getField(c, "image")).findFirst().get()).performClick();
        assertEquals("PDF_417", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("SCAN_FORMATS"));
    }

    /** A large photo then a small one: each takes its own scale; a gallery pick that fails keeps the earlier picture. */
    @Test
    public void photoAndGalleryScaleEachPictureOnItsOwnAndSurviveAFailedPick() throws Exception {
        launch();
        org.robolectric.Robolectric.setupContentProvider(AppDriver.MediaScanner.class, MediaStore.AUTHORITY);
        // Both controls are required, so the module's next button depends on both having a
        // picture.
        Wizard w = wizard("<module type='capture' idBd='1'><label>Fotos</label><idCtrlKey>1</idCtrlKey><controls>"
                + "<control type='photo' idBd='1'><label>F</label><required>1</required><idNextModuleTrue>-1</idNextModuleTrue><query>-</query></control>"
                + "<control type='gallery' idBd='2'><label>G</label><required>1</required><idNextModuleTrue>-1</idNextModuleTrue><query>-</query></control>"
                + "</controls></module>");
        w.getModules().get(0).generate(-1);
        // Each triple is the written width, the written height and the width expected on disk. The
        // 2400x1000 photo is saved 1200 wide, half size. The following 320x240 one stays 320,
        // which shows the second photo does not reuse the first one's scale.
        for (int[] size : new int[][]{{2400, 1000, 1200}, {320, 240, 320}}) {
            ((View) of(w, 1, "ll")).performClick();
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size[0], size[1]);
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
            idle();
            // The control's private file field points at the saved picture, whose decoded width is
            // compared.
            assertEquals(size[2], BitmapFactory.decodeFile(((File) of(w, 1, "file")).getPath()).getWidth());
        }
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        jpeg(picked, 300, 200);
        ((View) of(w, 2, "ll")).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The gallery's data field holds the picture's base name; the file with that name plus
        // .jpg sits beside the control's file.
        String kept = of(w, 2, "data");
        assertTrue(new File(((File) of(w, 2, "file")).getParentFile(), kept + ".jpg").exists());
        // The second pick comes back without its picture.
        ((View) of(w, 2, "ll")).performClick();
        gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A RESULT_OK with no data Intent is the failed pick.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, null);
        idle();
        // The failed pick leaves the earlier name in place, and next stays enabled because both
        // required pictures are still there.
        assertEquals(kept, of(w, 2, "data"));
        assertTrue(w.getModules().get(0).btNext.isEnabled());
        // Without <required> both are optional.
        w = wizard("<module type='capture' idBd='1'><label>Fotos</label><idCtrlKey>1</idCtrlKey><controls>"
                + "<control type='photo' idBd='1'><label>F</label><idNextModuleTrue>-1</idNextModuleTrue><query>-</query></control>"
                + "<control type='gallery' idBd='2'><label>G</label><idNextModuleTrue>-1</idNextModuleTrue><query>-</query></control>"
                + "</controls></module>");
        w.getModules().get(0).generate(-1);
        // With no required tag and no pictures, next is already enabled.
        assertTrue(w.getModules().get(0).btNext.isEnabled());
    }

    /** Defaults of the profile shown, an optional field with suggestions left empty, a scan too short for a jump code. */
    @Test
    public void controlsShowTheirDefaultsAndKeepTheirRules() throws Exception {
        launch();
        // Controls 1 to 4 carry <data> defaults, control 5 is optional with one suggestion, and
        // control 6 is a scanner leading to module 2.
        Wizard w = wizard("<module type='capture' idBd='1'><label>Datos</label><idCtrlKey>6</idCtrlKey><controls>"
                + "<control type='alphaNumeric' idBd='1'><label>T</label><minimumChar>3</minimumChar><required>0</required><data>Ana Mora</data></control>"
                + "<control type='phone' idBd='2'><label>P</label><data>2222-3333</data><minimumChar>9</minimumChar><required>0</required>"
                + "<typeComparison>none</typeComparison><comparisonValue/><idNextModuleTrue>2</idNextModuleTrue><idNextModuleFalse>2</idNextModuleFalse></control>"
                + "<control type='email' idBd='3'><label>E</label><required>0</required><data>ana@cliente.cr</data><idNextModuleTrue>2</idNextModuleTrue><idNextModuleFalse>2</idNextModuleFalse></control>"
                + "<control type='numeric' idBd='4'><label>N</label><data>12</data><minimumChar>1</minimumChar><maximumChar>3</maximumChar><required>0</required>"
                + "<typeComparison>none</typeComparison><comparisonValue/><idNextModuleTrue>2</idNextModuleTrue><idNextModuleFalse>2</idNextModuleFalse></control>"
                + "<control type='alphaNumeric' idBd='5'><label>S</label><minimumChar>0</minimumChar><required>0</required>"
                + "<parameters><parameter><label>Uno</label><valueAutocomplete>U-1</valueAutocomplete></parameter></parameters></control>"
                + "<control type='qr' idBd='6'><label>Q</label><minimumChar>0</minimumChar><idNextModuleTrue>2</idNextModuleTrue><required>0</required><typeScannerCode>standard</typeScannerCode></control>"
                + "</controls></module>"
                + "<module type='capture' idBd='2'><label>Fin</label><idCtrlKey>7</idCtrlKey><controls>"
                + "<control type='showText' idBd='7'><label>F</label><data>Listo</data><idNextModuleTrue>-1</idNextModuleTrue></control></controls></module>");
        w.getModules().get(0).generate(-1);
        idle();
        // Each default from <data> is expected as the field's text once the module is shown.
        assertEquals("Ana Mora", ((EditText) of(w, 1, "tvData")).getText().toString());
        assertEquals("2222-3333", ((EditText) of(w, 2, "tvData")).getText().toString());
        assertEquals("ana@cliente.cr", ((EditText) of(w, 3, "tvData")).getText().toString());
        assertEquals("12", ((EditText) of(w, 4, "tvData")).getText().toString());
        // Next is enabled although control 5 is empty, because it is optional.
        assertTrue(w.getModules().get(0).btNext.isEnabled());
        ((View) of(w, 6, "image")).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A two-character scan result; after confirming, the wizard still reaches module 2, titled
        // Fin.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A1"));
        idle();
        tapDialogButton(BUTTON_POSITIVE);
        assertEquals("Fin", title());
    }

    /** Suggestions of the web service cut at their divider as written; the plot draws the chosen points, without a missing one. */
    @Test
    @SuppressWarnings("unchecked")
    public void autocompleteAndPlotReadTheServerData() throws Exception {
        startStubs();
        launch();
        assertTrue(login("tecnico", "ruta2026"));
        // Dismisses the start-functions prompt that follows login, so dialog() later refers to the
        // wizard.
        tapDialogButton(BUTTON_NEGATIVE);
        // Both autocomplete controls read server list 2; only the second declares | as its
        // divider.
        Wizard w = wizard("<module type='capture' idBd='1'><label>Equipo</label><idCtrlKey>2</idCtrlKey><controls>"
                + "<control type='auto_complete' idBd='1'><label>A</label><required>1</required><dataId>2</dataId><loadTime>3</loadTime><allowCustom>0</allowCustom></control>"
                + "<control type='auto_complete' idBd='2'><label>B</label><required>1</required><typeComparison>none</typeComparison><comparisonValue/>"
                + "<idNextModuleTrue>2</idNextModuleTrue><idNextModuleFalse>2</idNextModuleFalse><divider>|</divider><dataId>2</dataId><loadTime>3</loadTime><allowCustom>0</allowCustom></control>"
                + "</controls></module>"
                + "<module type='capture' idBd='2'><label>Gr\u00e1fico</label><idCtrlKey>3</idCtrlKey><controls>"
                + "<control type='showPlot' idBd='3'><data>speed</data><idNextModuleTrue>-1</idNextModuleTrue></control></controls></module>");
        w.getModules().get(0).generate(-1);
        ((EditText) of(w, 1, "tvData")).setText("Cliente Sur");
        ((EditText) of(w, 2, "tvData")).setText("Cliente Norte|L001");
        idle();
        assertEquals("Cliente Norte", ((EditText) of(w, 2, "tvData")).getText().toString());
        // The stub row gets no value column, so its value is null; the finally block removes rows
        // whose value is null.
        sql("insert into rmstub.plot_value (pk, dt, ricore, imei, objectName, origin) values ('6', '2026-01-05 08:05:00', 'campo', '', 'Camion-02', 'speed')");
        try {
            tapDialogButton(BUTTON_POSITIVE);
            // The plot loads its vehicle and variable lists from the server, so the test waits
            // until both hold the chosen entries before selecting them.
            assertTrue(waitFor(() -> ((List<String>) of(w, 3, "spinnerArrayVehicles")).contains("Camion-02") && ((List<String>) of(w, 3, "spinnerArrayVariables")).contains("speed"), 20000));
            ((android.widget.Spinner) of(w, 3, "spinnerVehicles")).setSelection(((List<String>) of(w, 3, "spinnerArrayVehicles")).indexOf("Camion-02"));
            ((android.widget.Spinner) of(w, 3, "spinnerVariables")).setSelection(((List<String>) of(w, 3, "spinnerArrayVariables")).indexOf("speed"));
            // The plot control's private bar series is read directly to check what was drawn.
            com.jjoe64.graphview.series.BarGraphSeries<?> series = of(w, 3, "series");
            // The highest Y is compared within 0.01 of 48.1, the largest value expected for the
            // chosen vehicle and variable.
            assertTrue(waitFor(() -> !series.isEmpty() && Math.abs(series.getHighestValueY() - 48.1) < 0.01, 20000));
            assertTrue(waitFor(() -> "Gr\u00e1fico".equals(title()), 10000));
            // The highest X is expected to be exactly 4.0, with a zero delta.
            assertEquals(4.0, series.getHighestValueX(), 0);
        } finally {
            // This cleanup removes the null-valued row inserted above, together with any other row
            // whose value is null.
            sql("delete from rmstub.plot_value where value is null");
        }
    }

    /** Jobs 19 and 26: a server list is kept only once it was fetched, also over an earlier version's database. */
    @Test
    public void aServerListIsCachedOnlyOnceFetched() throws Exception {
        // An earlier version of the app left its autocomplete database (version 1).
        File old = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("ras_autocomplete");
        // A version-1 database with the old table layout is created under the app's database path
        // before launch, so the app has to open it as it finds it.
        old.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE `ras_autocomplete_0` ( id integer primary key autoincrement, iddata text, listAuto text, loadTime text)");
        db.setVersion(1);
        db.close();
        System.clearProperty("stubs.profile.tecnico"); // the sample profile as it is
        startStubs();
        launch();
        assertTrue(login("tecnico", "ruta2026"));
        tapDialogButton(BUTTON_NEGATIVE); // "start functions?" -> not now

        // The phone is offline when the wizard first shows "Lugar": no list, and none kept.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept, so the device can be put back online after the offline
        // step.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // control() returns the profile's instance, and each generate() builds a new view.
        // Offline, the first one has no suggestions.
        assertEquals(0, ((android.widget.AutoCompleteTextView) control(5, 54).generate()).getAdapter().getCount());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, generating again fetches the list, giving 4 suggestions.
        assertEquals(4, ((android.widget.AutoCompleteTextView) control(5, 54).generate()).getAdapter().getCount());
        // The fetched list is now cached under data id 2, and Bodega Central is one of its items.
        assertTrue(offline.autocomplete.core.RasAutocomplete.getInstance().getListAutoComplete("2").contains("Bodega Central"));
        // Work starts offline: the refresh of the cached lists fails and keeps them.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Work starts while offline, and the next check expects list 2 to be unchanged.
        startWorkFromMenu("1200");
        assertTrue(offline.autocomplete.core.RasAutocomplete.getInstance().getListAutoComplete("2").contains("Bodega Central"));
    }

    /**
     * wizard() wraps module XML in a fixed wizard with id 9 and initial module 1.
     */
    static Wizard wizard(String modules) throws Exception {
        return new Wizard(xml("<wizard><idBd>9</idBd><name>W</name><dateCreate>2026-01-05 08:00:00 -0600</dateCreate><initialModule>1</initialModule><modules>"
                + modules + "</modules></wizard>"));
    }

    @SuppressWarnings("unchecked")
    static <T> T of(Wizard w, int control, String name) {
        for (Module mo : w.getModules())
            if (ReflectionHelpers.getField(mo, "controls") != null)
                for (Control c : (List<Control>) ReflectionHelpers.getField(mo, "controls"))
                    if (c.getIdDb() == control) return ReflectionHelpers.getField(c, name);
        // Reached only when no module holds a control with that id.
        throw new AssertionError("no control " + control);
    }

    @SuppressWarnings("unchecked")
    static Control control(int module, int control) {
        for (Wizard w : activity.getWizards())
            if (w.getIdDb() == 10)
                for (Module mo : w.getModules())
                    if (mo.getIdBd() == module)
                        for (Control c : (List<Control>) ReflectionHelpers.getField(mo, "controls"))
                            if (c.getIdDb() == control) return c;
        throw new AssertionError("no control " + control);
    }

    /**
     * xml() parses the string with a default DocumentBuilderFactory and returns the root element,
     * which the Wizard and Control constructors read their tags from.
     */
    static org.w3c.dom.Element xml(String s) throws Exception {
        return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(s))).getDocumentElement();
    }

    static String title() {
        // String.valueOf turns the dialog's CharSequence title into a String, so tests can compare
        // it with equals.
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    static <T> T field(int module, int control, String name) {
        // The generic result is unchecked, so a wrong field type fails with a ClassCastException
        // at the caller.
        return ReflectionHelpers.getField(control(module, control), name);
    }

    static void text(int module, int control, String s) {
        ((EditText) field(module, control, "tvData")).setText(s);
        // Idling after setText lets posted work, such as suggestion filtering or divider handling,
        // finish before the test goes on.
        idle();
    }

    /**
     * jpeg() creates the parent folders, fills a w by h bitmap with one colour and writes it at
     * quality 90. Decoding the file gives back w and h, which the width checks rely on.
     */
    static void jpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
    }
}
