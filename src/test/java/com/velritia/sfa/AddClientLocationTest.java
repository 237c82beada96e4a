/*
 * Drives AddClientLocation under Robolectric the way a user would and checks the rows the save
 * writes. setUp adds, on top of the shared seed, the lookup tables the form's spinners and pickers
 * read. open starts the screen with mode and locationId extras and waits for its partner types;
 * type and pickFirst fill fields and picker dialogs, and each test then queries Customer,
 * CustomerLocation and UnitOfWork. screens tracks every opened activity so tearDown can close
 * them.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer and its locations added or edited in AddClientLocation, opened as the Clienti tab
 * opens it (mode and locationId extras).
 */
@RunWith(RobolectricTestRunner.class)
public class AddClientLocationTest {

    private final DocumentsSeed.Screens screens = new DocumentsSeed.Screens();
    private SQLiteDatabase db;

    /** C1/L1 of the shared seed, plus the lists the form offers. */
    @Before
    public void setUp() {
        DocumentsSeed.customerWithItems();
        db = SFA.get().getDB();
        // Exactly two partner types, the count open waits for; the new customer is expected to get
        // PartnerTypeId 1, the first entry.
        db.execSQL("insert into PartnerType (PartnerTypeId, PartnerTypeName, IsPF) values (1, 'Persoana juridica', 0), (2, 'Persoana fizica', 1)");
        // The saved value of property -2 is expected to be SRL, the first of its
        // semicolon-separated values.
        db.execSQL("insert into PropertyConfig (PropertyId, PropertyLabel, PropertyValues) values (-2, 'Forma juridica', 'SRL;SA'), "
                + "(-4, 'Banca', 'BCR;BRD'), (-7, 'Functie', 'Administrator;Gestionar')");
        db.execSQL("insert into AddressType (AddressTypeId, Name) values (1, 'Sediu'), (2, 'Punct de lucru')");
        // Codlea's ParentId links it to Brasov, so picking the first district and then the first
        // city gives DistrictId 10, CityId 11 and City Codlea in the saved location.
        db.execSQL("insert into City (CityId, Name, ParentId, Type) values (10, 'Brasov', null, '2'), (11, 'Codlea', 10, '3')");
        db.execSQL("insert into Customercategory (CustomerCategoryId, Name) values (3, 'Horeca')");
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** The screen with the extras ClientsListActivity.openClient puts, its partner types loaded. */
    private AddClientLocation open(int mode, String locationId) throws Exception {
        Intent intent = new Intent(SFA.get(), AddClientLocation.class).putExtra("mode", mode).putExtra("locationId", locationId);
        final AddClientLocation form = screens.open(AddClientLocation.class, intent);
        // The spinner is filled asynchronously; the wait lets the load finish before any field is
        // touched.
        DocumentsSeed.waitFor(() -> ((Spinner) form.findViewById(R.id.clientType)).getCount() == 2);
        return form;
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Opens a picker button's list and chooses its first entry. */
    private static void pickFirst(Activity form, int buttonId) {
        form.findViewById(buttonId).performClick();
        // Runs the click's posted work on the main looper, so the picker dialog exists before
        // ShadowDialog.getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView items = (ListView) picker.findViewById(R.id.order_details);
        items.performItemClick(DocumentsSeed.row(items, 0), 0, 0);
        picker.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Gives a new customer every value that the first test saves successfully; the refusal test
     * starts from it and changes one value.
     */
    private AddClientLocation newClientFilledIn() throws Exception {
        AddClientLocation form = open(AddClientLocation.NEW_CLIENT, null);
        type(form, R.id.clientNameAdd, "Mini Market Codlea SRL");
        type(form, R.id.fiscalCodeAdd, "RO18123456");
        type(form, R.id.nrReg, "J08/123/2020");
        type(form, R.id.clientLocationAdd, "Magazin 1");
        type(form, R.id.streetAdd, "Str. Morii");
        pickFirst(form, R.id.districtAdd);
        pickFirst(form, R.id.cityAddFromList);
        return form;
    }

    @Test
    public void newClientIsSavedWithItsFirstLocationThenItsAddressIsEdited() throws Exception {
        AddClientLocation form = newClientFilledIn();
        form.findViewById(R.id.saveAdd).performClick();
        // isFinishing turns true once the save went through and the screen closed; a refused save
        // keeps the screen open, as the last test asserts.
        assertTrue(form.isFinishing());

        Cursor c = DocumentsSeed.query("select c.ObjectId, c.FiscalCode, c.ComercialRegistration, c.PartnerTypeId, u.ObjectType, u.ObjectState, "
                + "(select PropertyValue from PropertyValues p where p.CustomerId = c.ObjectId and p.PropertyId = -2) "
                + "from Customer c join UnitOfWork u on u.ObjectId = c.ObjectId where c.Name = 'Mini Market Codlea SRL'");
        assertEquals(1, c.getCount());
        String customerId = c.getString(0);
        assertEquals("RO18123456", c.getString(1));
        assertEquals("J08/123/2020", c.getString(2));
        assertEquals(1, c.getInt(3));
        // ObjectType C marks the customer and CL its location; state None means written locally
        // and still to be sent.
        assertEquals("C", c.getString(4));
        assertEquals("None", c.getString(5));
        assertEquals("SRL", c.getString(6));
        c.close();
        Cursor l = DocumentsSeed.query("select cl.ObjectId, cl.SyntheticName, cl.Street, cl.City, cl.CityId, cl.DistrictId, u.ObjectType, u.ObjectState "
                + "from CustomerLocation cl join UnitOfWork u on u.ObjectId = cl.ObjectId where cl.CustomerId = ?", customerId);
        assertEquals(1, l.getCount());
        String locationId = l.getString(0);
        assertEquals("Magazin 1", l.getString(1));
        assertEquals("Str. Morii", l.getString(2));
        assertEquals("Codlea", l.getString(3));
        assertEquals(11, l.getInt(4));
        assertEquals(10, l.getInt(5));
        assertEquals("CL", l.getString(6));
        assertEquals("None", l.getString(7));
        l.close();

        // once the back office took it over, the agent opens it from the list, edits and saves
        db.execSQL("update UnitOfWork set ObjectState = 'Posted' where ObjectId in (?, ?)", new Object[] { customerId, locationId });
        // SHOW_INFORMATION loads the location read-only: the save button stays hidden until
        // editAdd is clicked.
        AddClientLocation shown = open(AddClientLocation.SHOW_INFORMATION, locationId);
        assertEquals("Str. Morii", ((EditText) shown.findViewById(R.id.streetAdd)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.saveAdd).getVisibility());
        shown.findViewById(R.id.editAdd).performClick();
        type(shown, R.id.streetAdd, "Str. Garii");
        shown.findViewById(R.id.saveAdd).performClick();
        assertTrue(shown.isFinishing());

        Cursor e = DocumentsSeed.query("select cl.Street, cl.City, uc.ObjectState, ucl.ObjectState from CustomerLocation cl "
                + "join UnitOfWork uc on uc.ObjectId = cl.CustomerId join UnitOfWork ucl on ucl.ObjectId = cl.ObjectId where cl.ObjectId = ?", locationId);
        assertEquals("Str. Garii", e.getString(0));
        // Only the street was retyped; the city picked at creation survives the edit.
        assertEquals("Codlea", e.getString(1));
        assertEquals("None", e.getString(2));                           // sent again at the next sync
        // The edit puts both the customer and the location back to None, not only the location
        // that changed.
        assertEquals("None", e.getString(3));
        e.close();
    }

    @Test
    public void aNewLocationOfAKnownCustomerGetsItsOwnRowAndUnitOfWork() throws Exception {
        // L1 gets the fiscal code the first test saves with, so the form loaded from L1 carries a
        // code the save accepts.
        db.execSQL("update CustomerLocation set FiscalCode = 'RO18123456' where ObjectId = 'L1'");
        AddClientLocation form = open(AddClientLocation.SHOW_INFORMATION, "L1");
        ((RadioButton) form.findViewById(R.id.AddLocation)).setChecked(true);
        // With AddLocation checked, the typed name, district and city describe a new location for
        // C1 instead of changes to L1.
        type(form, R.id.clientLocationAdd, "Depozit");
        pickFirst(form, R.id.districtAdd);
        pickFirst(form, R.id.cityAddFromList);
        form.findViewById(R.id.saveAdd).performClick();
        assertTrue(form.isFinishing());

        Cursor l = DocumentsSeed.query("select cl.ObjectId, u.ObjectType, u.ObjectState, u.CustomerId from CustomerLocation cl "
                + "join UnitOfWork u on u.ObjectId = cl.ObjectId where cl.CustomerId = 'C1' and cl.SyntheticName = 'Depozit'");
        assertEquals(1, l.getCount());
        assertFalse("L1".equals(l.getString(0)));
        assertEquals("CL", l.getString(1));
        assertEquals("None", l.getString(2));
        assertEquals("C1", l.getString(3));
        l.close();
        // L1 keeps its seeded name Magazin Centru, so nothing of the shown location was
        // overwritten.
        Cursor n = DocumentsSeed.query("select count(*) from CustomerLocation where ObjectId = 'L1' and SyntheticName = 'Magazin Centru'");
        assertEquals(1, n.getInt(0));
        n.close();
    }

    @Test
    public void theNewLocationScreenOpenedWithAKnownLocationIdSavesASecondLocation() throws Exception {
        // NEW_LOCATION opened with L1's id: the save is expected to attach the typed location to
        // C1 as a second row, not to create a customer.
        AddClientLocation form = open(AddClientLocation.NEW_LOCATION, "L1");
        type(form, R.id.clientNameAdd, "Alimentara Rapsodia SRL");
        type(form, R.id.fiscalCodeAdd, "RO18123456");
        type(form, R.id.clientLocationAdd, "Depozit");
        type(form, R.id.streetAdd, "Str. Morii");
        pickFirst(form, R.id.districtAdd);
        pickFirst(form, R.id.cityAddFromList);
        form.findViewById(R.id.saveAdd).performClick();
        assertTrue(form.isFinishing());

        // The boolean ObjectId = 'L1' sorts 1 before 0 in descending order, so L1 is row 0 and the
        // new location row 1.
        Cursor l = DocumentsSeed.query("select ObjectId, SyntheticName, Street from CustomerLocation where CustomerId = 'C1' order by ObjectId = 'L1' desc");
        assertEquals(2, l.getCount());
        assertEquals("L1", l.getString(0));
        assertEquals("Magazin Centru", l.getString(1));
        l.moveToNext();
        assertEquals("Depozit", l.getString(1));
        assertEquals("Str. Morii", l.getString(2));
        l.close();
    }

    @Test
    public void aNewClientIsRefusedWithoutCityWithABadCheckDigitOrWithAKnownFiscalCode() throws Exception {
        AddClientLocation form = open(AddClientLocation.NEW_CLIENT, null);
        type(form, R.id.clientNameAdd, "Fara Oras SRL");
        type(form, R.id.fiscalCodeAdd, "RO18123456");
        type(form, R.id.clientLocationAdd, "Sediu");
        // No district or city was picked, so this first save is refused with the generic
        // cannot_save message.
        form.findViewById(R.id.saveAdd).performClick();
        assertEquals(form.getString(R.string.cannot_save), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        form = newClientFilledIn();
        // One digit off from the accepted RO18123456, so only the check-digit validation fails.
        type(form, R.id.fiscalCodeAdd, "RO18123457");
        form.findViewById(R.id.saveAdd).performClick();
        assertEquals(form.getString(R.string.cannot_save_fiscal_code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Now C1 holds the same fiscal code, and the otherwise valid form is refused with a toast
        // instead of a dialog.
        db.execSQL("update Customer set FiscalCode = 'RO18123456' where ObjectId = 'C1'");
        form = newClientFilledIn();
        form.findViewById(R.id.saveAdd).performClick();
        assertEquals(form.getString(R.string.fiscal_code_exists), ShadowToast.getTextOfLatestToast());

        assertFalse(form.isFinishing());
        Cursor c = DocumentsSeed.query("select count(*) from Customer");
        // Only the seeded C1 is left, since none of the three refusals wrote a customer.
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
