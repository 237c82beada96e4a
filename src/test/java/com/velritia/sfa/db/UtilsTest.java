/*
 * Checks encodings and computations that other code reads back. They cover two-decimal amounts
 * under a Romanian locale, dates stored as epoch seconds matching SQLite strftime('%s'),
 * VAT-inclusive item prices, amounts written in words, quantity special-offer validation, value
 * discounts on order prices, device-list parsing and descriptor field numbering. Tests that change
 * the default locale rely on restoreLocale, which puts back the locale captured when the instance
 * was built.
 */
package com.velritia.sfa.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velritia.sfa.SpecialOffers.ValidatorSO;
import com.velritia.sfa.adapters.FormatNoToTxt;

import com.velritia.sfa.sync.datasets.BODevicesList;
import com.velritia.sfa.webapiclient.DescriptorBuilder;
import com.velritia.sfa.workflow.discount.ComputeOrderPriceOnProductTask;
import com.velritia.sfa.workflow.discount.DocumentDetailContext;
import java.io.StringReader;
import java.util.ArrayList;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The number and date encodings the database, the edit fields and the prints rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Captured when the instance is built, before any test changes it; JUnit builds a new instance
     * for each test, so each test restores the locale current when it began.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void amountsKeepTheDecimalPointUnderARomanianLocale() {
        // a device set to Romanian uses ',' as decimal separator; the amounts are parsed back with
        // Double.parseDouble, so they must keep '.'
        Locale.setDefault(new Locale("ro", "RO"));
        // A delta of 0 demands exact doubles: 3.14159 must round to exactly 3.14.
        assertEquals(3.14, Utils.roundTwoDecimals(3.14159), 0);
        assertEquals("1234.50", Utils.TWODFORMAT.format(1234.5));
        // 1234.5 must format as "1234.50" with a point and no grouping separator, because the text
        // has to parse back to the same double.
        assertEquals(1234.5, Double.parseDouble(Utils.TWODFORMAT.format(1234.5)), 0);
    }

    @Test
    public void storedDatesAreEpochSecondsLikeTheMigratedRows() {
        // _201509221109_UpgradePaymentTable turns text dates into strftime('%s') values
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // An in-memory SQLite database (null path) computes the reference value: strftime('%s')
        // reads the text as UTC and returns seconds since the epoch.
        Cursor c = db.rawQuery("select strftime('%s', '2024-03-08 10:00:00')", null);
        c.moveToFirst();
        long migrated = c.getLong(0);
        c.close();
        db.close();

        // The same instant is built in UTC, and clear() zeroes the milliseconds, so the Date
        // compares equal after the round trip through whole seconds.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(2024, Calendar.MARCH, 8, 10, 0, 0);
        Date date = cal.getTime();

        assertEquals(migrated, Utils.convertDateToLong(date).longValue());
        assertEquals(date, Utils.convertLongToDate(migrated));
    }

    @Test
    public void vatInclusiveLineKeepsItsGrossPrice() {
        // a line priced with VAT included (special-offer lines): 10 net, 11.90 gross at 19%
        Item item = new Item();
        item.setUsePriceWithVAT(true);
        item.setPrice(10);
        item.setPriceWithVAT(11.90);
        item.setOrderPriceWithVAT(11.90);
        item.setVATPercent(19d);
        item.setQuantity(1);
        // With quantity 1 the total equals the unit price, so both checks expect the gross 11.90
        // within 0.001.
        assertEquals(11.90, item.getDiscountedPriceWithVAT(), 0.001);
        assertEquals(11.90, item.getUndiscountedTotalAmount(), 0.001);
    }

    @Test
    public void amountInWordsKeepsThousandsAfterARoundHundred() {
        // the amount in words on printed payment receipts
        assertEquals("(unasutacincimii lei)", FormatNoToTxt.formatValues("105000", true));
    }

    @Test
    public void quantityGroupWithoutAThresholdGrantsOnePack() {
        // a type 2 (quantity) offer group whose threshold is 0, and 3 units of its product
        SOGroup group = new SOGroup();
        group.setSpecialOfferTypeId(2);
        group.setSpecialOfferId(1);
        group.setCode("B1");
        group.setMultiplyFactor(1);
        // A threshold of 0 with 3 units must still validate the group and grant exactly 1 pack.
        group.setFromQtty(0);
        Item item = new Item();
        item.setCode("B1");
        item.setGroupCode("B1");
        item.setQuantity(3);
        ValidatorSO.validate(Arrays.asList(group), Arrays.asList(item), Collections.<Item>emptyList(), null);
        assertTrue(group.isValidated());
        assertEquals(1, group.getPacksNo().intValue());
    }

    @Test
    public void valueDiscountLowersTheVatPriceByItsValueWithVat() {
        // 10 net, 11.90 with 19% VAT, and a special offer of 1.00 off the value
        Item item = new Item();
        item.setPrice(10);
        item.setPriceWithVAT(11.90);
        item.setVATPercent(19d);
        OrderDetailXSpecialOfferDetail offer = new OrderDetailXSpecialOfferDetail();
        // The expected values: the 1.00 value discount lowers the net 10 to 9, and the VAT price
        // by 1.00 × 1.19 = 1.19, so 11.90 − 1.19 = 10.71.
        offer.setComputingModeId(DiscountEngine.ComputingMode_Value);
        offer.setDiscountValue(1);
        item.setSpecialOfferList(new ArrayList<OrderDetailXSpecialOfferDetail>(Arrays.asList(offer)));
        // Only the item list and the current item carry data; the other arguments are nulls, zeros
        // and false. setDetailsToProcess then names the item the task works on.
        DocumentDetailContext context = new DocumentDetailContext(Arrays.asList(item), item, 0d, false, false,
                null, null, null, null, 0, 0, false, false);
        context.getResult().setDetailsToProcess(Arrays.asList(item));
        new ComputeOrderPriceOnProductTask().execute(context);
        assertEquals(9, item.getOrderPrice(), 0.001);
        assertEquals(10.71, item.getOrderPriceWithVAT(), 0.001);
    }

    @Test
    public void deviceListKeepsEachDevicePin() throws Exception {
        BODevicesList.Handler handler = new BODevicesList.Handler();
        // parsed as ServerGetDeviceList parses the server's answer
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // One BODevice sits inside NewDataSet under a root element, and its PIN must come through
        // to getPin unchanged.
        factory.newSAXParser().parse(new InputSource(new StringReader("<root><NewDataSet><BODevice><DeviceId>D1</DeviceId>"
                + "<SalesmanId>7</SalesmanId><PIN>4321</PIN></BODevice></NewDataSet></root>")), handler);
        assertEquals("4321", handler.getBODevicesList().NewDataSet.get(0).getPin());
    }

    @Test
    public void aListGetsAValidDescriptorForTheWire() {
        // The list's field "a" must get number 1, the first valid field number.
        assertEquals(1, DescriptorBuilder.getDescriptor(ArrayList.class).findFieldByName("a").getNumber());
    }
}
