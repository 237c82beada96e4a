/*
 * Drives the document editor. onCreate reads the intent to set the document type and mode, then
 * either starts a new document or loads an existing one together with the order behind it, and
 * builds four tabs of fragments fed by the presenter. The presenter calls back through the item
 * and special-offer listener methods, after which the totals in the model's summary are
 * recomputed. Closing a changed document raises a SaveDocumentEvent. A confirmed save checks the
 * value limits and credit, sets the order's release status, and writes the order, any document
 * over it and their units of work in one database transaction.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.DocumentBase;
import com.velritia.sfa.db.InternalDeliveryNote;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.OrderDetailXMaterial;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.SalesmanInfo;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._EntityStatus;
import com.velritia.sfa.model.TModelActivity;
import com.velritia.sfa.model.events.SaveDocumentEvent;
import com.velritia.sfa.models.order.AvailableItemsFragment;
import com.velritia.sfa.models.order.AvailableSpecialOfferFragment;
import com.velritia.sfa.models.order.OnDetailSelectedEvent;
import com.velritia.sfa.models.order.OrderDetatilsFragment;
import com.velritia.sfa.models.order.OrderModel;
import com.velritia.sfa.models.order.OrderPresenter;
import com.velritia.sfa.models.order.OrderSummaryFragment;
import com.velritia.sfa.popup.DocumentCommentsDialogFragment;
import com.velritia.sfa.popup.LastOrdersDialog;
import com.velritia.sfa.sync.datasets.SpecialOffer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Editor of an order, invoice, fiscal note or internal delivery note (extra "type"), new
 * ("editable" add), loaded for editing (edit, with edit_*_object_id) or read-only (view). The
 * presenter and the fragments do the work; this screen loads the document, keeps the totals,
 * applies the special offers the offer dialog saves and saves the document when it is closed.
 */
public class CommandActivity extends TModelActivity<OrderPresenter>
        implements OrderPresenter.OnItemStatusChangeListener, OrderPresenter.SpecialOfferListener {

    /** Result for the caller: an online order cannot be taken for a location the back office does not know yet. */
    public static final int RESULT_ONLINE_ORDER_NEW_LOCATION = 500;

    /**
     * The tags also name the fragments that the tab host creates, which is how onEvent finds the
     * details fragment by TAB_DETAILS.
     */
    private static final String TAB_ITEMS = "items";
    private static final String TAB_OFFERS = "offers";
    private static final String TAB_DETAILS = "details";
    private static final String TAB_SUMMARY = "summary";

    /**
     * These are item ids for the menu built in onCreateOptionsMenu; the order arguments there keep
     * save, comments and last orders in that sequence.
     */
    private static final int MENU_SAVE = 1;
    private static final int MENU_COMMENTS = 2;
    private static final int MENU_LAST_ORDERS = 3;

    private FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The document is rebuilt from the intent, so fragments of an earlier instance are not
        // restored (they would attach before the document exists).
        super.onCreate(null);
        OrderModel model = presenter.getModel();
        Intent intent = getIntent();
        // A missing or unknown type leaves the model as a plain order.
        String type = intent.getStringExtra("type");
        String editable = intent.getStringExtra("editable");

        if (OrderModel.TYPE_INVOICE.equals(type))
            model.setInvoice();
        else if (OrderModel.TYPE_FISCAL_NOTE.equals(type))
            model.setFiscalNote();
        else if (OrderModel.TYPE_INTERNAL_DELIVERY_NOTE.equals(type))
            model.setInternalDeliveryNote();
        // -1 is used when the caller passes no item group.
        model.setItemGroupId(intent.getIntExtra("ItemGroupId", -1));
        if (intent.getStringExtra("default_due_days") != null)
            model.setMaxDueDays(intent.getStringExtra("default_due_days"));
        // route_date may be of any type and is turned into text, so both a string and a number are
        // accepted.
        if (intent.getExtras() != null && intent.getExtras().get("route_date") != null)
            presenter.setRouteDate(String.valueOf(intent.getExtras().get("route_date")));

        if ("add".equals(editable)) {
            model.setAddMode();
            // payment_type is boxed only when present, so the presenter gets null rather than 0
            // when the caller gave none.
            presenter.initNewOrder(intent.getStringExtra("location_id"), intent.getStringExtra("customer_name"),
                    intent.getStringExtra("customer_location_name"),
                    intent.hasExtra("payment_type") ? Integer.valueOf(intent.getIntExtra("payment_type", 0)) : null);
            // Type-specific setup runs after the common order setup has filled in the order.
            if (model.isInvoice())
                model.initNewInvoice();
            else if (model.isFiscalNote())
                model.initNewFiscalNote();
            else if (model.isInternalDeliveryNote())
                model.initNewInternalDeliveryNote();
            // the document number is part of the setup, not a change of the user
            model.getOrder().changeState(_EntityStatus.Empty);

            // An online order needs the location's back-office id. When that id is -1 the screen
            // ends at once with RESULT_ONLINE_ORDER_NEW_LOCATION, and return skips the layout and
            // listener setup of a closing screen.
            if (model.getOrder().isOnline()
                    && DatabaseManager.getCharismaIdForUnitOfWork(model.getOrder().getLocationId()) == -1) {
                setResult(RESULT_ONLINE_ORDER_NEW_LOCATION);
                finish();
                return;
            }
        } else {
            // Any editable value other than "add" or "view", null included, opens the document for
            // editing.
            if ("view".equals(editable))
                model.setViewMode();
            else
                model.setEditMode();
            // For a plain order this extra is the order itself; for the other types it is replaced
            // by the order id of the loaded document, and that order is the one loaded next.
            String orderId = intent.getStringExtra("edit_order_object_id");
            if (model.isInvoice()) {
                presenter.loadInvoice(intent.getStringExtra("edit_invoice_object_id"));
                orderId = model.getInvoice().getOrderId();
            } else if (model.isFiscalNote()) {
                presenter.loadFiscalNote(intent.getStringExtra("edit_fiscalNote_object_id"));
                orderId = model.getFiscalNote().getOrderId();
            } else if (model.isInternalDeliveryNote()) {
                presenter.loadInternalDeliveryNote(intent.getStringExtra("edit_internalDeliveryNote_object_id"));
                orderId = model.getInternalDeliveryNote().getOrderId();
            }
            presenter.loadOrder(orderId);
            // The total at load time; unblockWithinCreditLimit checks only the amount added on top
            // of it.
            model.setOldTotalValue(presenter.currentOrderValue());
            // A second copy of the stored order is read from the database with its lines. It stays
            // separate from the copy being edited and is kept as the state before editing.
            Order oldOrder = DatabaseManager.getOrderById(orderId, model.isNonOrderDocument());
            DatabaseManager.fillOrderDetails(oldOrder, model.isFiscalNote());
            model.setOldOrder(oldOrder);
        }

        // registered before the fragments' listeners, so they read totals already computed
        presenter.addOnChangeListener(this);
        presenter.addSpecialOfferListener(this);
        // Totals are computed before any fragment exists, so the summary is already filled when
        // the tabs first read it.
        refreshSummary();

        setContentView(R.layout.command_activity);
        showHeader();
        // Only a new document that uses destination addresses gets a tappable header; in edit or
        // view mode the destination stays as loaded.
        if (presenter.isDestinationAddressIdUsed() && model.isAddMode())
            findViewById(R.id.command_header).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    chooseDestination();
                }
            });
        setTitle(getDocumentName() + " " + model.getOrder().getOrderNumber());

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // Tabs appear in this order and the first is current by default, so a new document opens
        // on the product list while an existing one switches to its lines.
        addTab(TAB_ITEMS, "Produse", AvailableItemsFragment.class);
        addTab(TAB_OFFERS, "Oferte speciale", AvailableSpecialOfferFragment.class);
        addTab(TAB_DETAILS, "Detalii", OrderDetatilsFragment.class);
        addTab(TAB_SUMMARY, "Sumar", OrderSummaryFragment.class);
        if (!model.isAddMode())
            tabHost.setCurrentTabByTag(TAB_DETAILS);

        // An optional message from the caller is shown once the editor is built.
        String message = intent.getStringExtra("message");
        if (message != null && message.length() > 0)
            Utils.showMessage(this, message);
    }

    /** Customer and location; on an internal delivery note to a destination also the destination (tapped on a new note to choose it). */
    private void showHeader() {
        OrderModel model = presenter.getModel();
        String header = model.getOrder().getCustomerName() + " - " + model.getOrder().getLocationName();
        // Until a destination is chosen, the second line asks for one.
        if (presenter.isDestinationAddressIdUsed()) {
            String destination = model.getInternalDeliveryNote().getDestinationAddressName();
            header += "\nDestinatie: " + (destination == null ? "alegeti locatia" : destination);
        }
        ((TextView) findViewById(R.id.command_header)).setText(header);
    }

    /**
     * The destination is one of the locations the back office knows: the note keeps the
     * back-office ids of the location and of its customer, the ids its prices are taken for.
     */
    private void chooseDestination() {
        final List<String> names = new ArrayList<String>();
        final List<Integer> addressIds = new ArrayList<Integer>();
        final List<Integer> partnerIds = new ArrayList<Integer>();
        // Lists only customer locations of object type CL for which both the location and its
        // customer have a back-office id; the where clause keeps both ids non-null in every row.
        TCursor c = new TCursor(SFA.get().getDB().rawQuery("select cl.SyntheticName, l.CharismaId, p.CharismaId from CustomerLocation cl "
                + "join UnitOfWork l on l.ObjectId = cl.ObjectId and l.ObjectType = ? join UnitOfWork p on p.ObjectId = cl.CustomerId "
                + "where l.CharismaId is not null and p.CharismaId is not null order by cl.SyntheticName", new String[] { "CL" }));
        // The three lists are filled in step, so the index of a tapped name picks its two ids.
        while (c.moveToNext()) {
            names.add(c.getString(0));
            addressIds.add(c.getIntNull(1));
            partnerIds.add(c.getIntNull(2));
        }
        // The cursor is read fully and closed before the dialog opens; the click handler uses only
        // the lists.
        c.close();
        new AlertDialog.Builder(this)
                .setTitle("Locatie partener de destinatie")
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InternalDeliveryNote note = presenter.getModel().getInternalDeliveryNote();
                        note.setDestinationAddressName(names.get(which));
                        note.setDestinationPartnerId(partnerIds.get(which));
                        // set last: its change refilters the products for the destination
                        note.setDestinationAddressId(addressIds.get(which));
                        // The header is redrawn to show the chosen destination name.
                        showHeader();
                    }
                })
                .show();
    }

    private void addTab(String tag, String title, Class<?> fragmentClass) {
        // Each tab gets its own indicator view inflated from tabs_layout, with the title set on
        // it.
        View indicator = LayoutInflater.from(this).inflate(R.layout.tabs_layout, null);
        ((TextView) indicator.findViewById(R.id.tabsText)).setText(title);
        TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(indicator);
        tabHost.addTab(spec, fragmentClass, null);
    }

    private String getDocumentName() {
        OrderModel model = presenter.getModel();
        if (model.isInvoice())
            return "Factura";
        if (model.isFiscalNote())
            return "Bon fiscal";
        if (model.isInternalDeliveryNote())
            return "Aviz intern";
        // A plain order is the fallback when none of the document types is set.
        return "Comanda";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // View mode has no save item; comments and last orders are always offered.
        if (!presenter.getModel().isViewMode())
            menu.add(Menu.NONE, MENU_SAVE, 0, "Salveaza");
        menu.add(Menu.NONE, MENU_COMMENTS, 1, getString(R.string.document_comments));
        menu.add(Menu.NONE, MENU_LAST_ORDERS, 2, "Ultimele comenzi");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SAVE:
                // saving is part of closing the screen
                onBackPressed();
                return true;
            case MENU_COMMENTS:
                DocumentCommentsDialogFragment.newInstance(this, presenter.getModel().getOrder())
                        .show(getSupportFragmentManager(), "DocumentComments");
                return true;
            case MENU_LAST_ORDERS:
                new LastOrdersDialog(this, presenter.getModel().getOrder().getLocationId()).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A detail picked in the products list is selected in the details list.
     */
    public void onEvent(OnDetailSelectedEvent event) {
        OrderDetatilsFragment details = (OrderDetatilsFragment) getSupportFragmentManager().findFragmentByTag(TAB_DETAILS);
        // When no fragment carries the details tag, the selection is dropped.
        if (details != null)
            details.selectDetail(event.getPosition());
    }

    /**
     * Closing a changed document asks whether to save it: yes saves it (after the presenter's
     * limits and credit checks) and closes, no closes without saving, cancel stays.
     */
    public void onEvent(final SaveDocumentEvent event) {
        // The dialog cannot be cancelled, so the event always gets its answer from one of the
        // three buttons.
        new AlertDialog.Builder(this)
                .setMessage("Salvati documentul?")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Totals are recomputed first so the limit checks see the current lines.
                        refreshSummary();
                        // The checks run in order and stop at the first failure: minimum value,
                        // minimum value with discounts, maximum value, then credit control.
                        boolean saved = !presenter.isMinValueLimitReached() && !presenter.isMinValueLimitIfDiscountsReached()
                                && !presenter.isMaxValueLimitExceeded() && presenter.checkCC(true);
                        if (saved) {
                            // The release status is set before the write, so it is stored with the
                            // order.
                            unblockWithinCreditLimit();
                            saved = saveDocument();
                        }
                        // This branch does not finish the screen itself; it only reports the
                        // outcome to the event's caller.
                        if (saved)
                            setResult(RESULT_OK);
                        event.respondToCaller(saved);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        event.respondToCaller(false);
                        // No closes the screen without writing, so the stored document keeps its
                        // earlier content.
                        finish();
                    }
                })
                .setNeutralButton("Anuleaza", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Cancel reports false and leaves the editor open.
                        event.respondToCaller(false);
                    }
                })
                .create().show();
    }

    /**
     * A new order starts blocked by SFA (ExtOrderStatusId 2); it is released when it keeps within
     * the customer's credit limits. One saved over the limit (credit control overridden) stays
     * blocked and counts as a credit warning of the location.
     */
    private void unblockWithinCreditLimit() {
        OrderModel model = presenter.getModel();
        // Only the growth is checked: an order loaded at 500 and now worth 650 is tested for 150.
        double orderValue = presenter.currentOrderValue() - model.getOldTotalValue();
        StringBuilder errors = new StringBuilder();
        // && binds before ||, so a fiscal note is always released. Any other document needs both
        // the partner check and the partner-address check, and the address check runs only if the
        // partner check passed. When a check fails, the status is left as it was.
        if (model.isFiscalNote() || presenter.CheckCreditLimitByPartner(orderValue, errors)
                && presenter.CheckCreditLimitByPartnerAddress(orderValue, errors))
            model.getOrder().setExtOrderStatusId(Order.ExtOrderStatusId_Unblocked);
    }

    /**
     * Totals of the document from its lines: without VAT, VAT, with VAT and the quantity in the
     * reference measuring unit.
     */
    private void refreshSummary() {
        double amount = 0, vat = 0, total = 0, qtty = 0;
        for (Item oi : presenter.getModel().getOrder().getOrderDetails()) {
            amount += oi.getAmount();
            vat += oi.getVATAmount();
            total += oi.getTotalAmount();
            // This adds the quantity in the reference unit: 3 units with a conversion rate of 12
            // add 36.
            qtty += oi.getQuantity() * oi.getRefMUConvRate();
        }
        OrderModel.Summary summary = presenter.getModel().getSummary();
        // Money totals are rounded to two decimals only after summing; the quantity is stored
        // unrounded.
        summary.setTotalAmount(Utils.roundTwoDecimals(amount));
        summary.setVatAmount(Utils.roundTwoDecimals(vat));
        summary.setTotalPayment(Utils.roundTwoDecimals(total));
        summary.setTotalQtty(qtty);
    }

    @Override
    public void onItemAdd(Item addedItem) {
        // Automatic discounts run before the totals, so the summary includes them.
        presenter.runAutomaticDiscountsWorkflow(addedItem);
        refreshSummary();
    }

    @Override
    public void onDetailsChanged(int sign) {
        refreshSummary();
    }

    @Override
    public void onItemUpdate(Item updatedItem, int updatedPosition) {
        refreshSummary();
    }

    /**
     * Moving on to another line changes no amount, so the totals stay as they are.
     */
    @Override
    public void onItemNext(int updatedPosition) {
    }

    @Override
    public void onItemRemove(Item itemToRemove) {
        refreshSummary();
    }

    @Override
    public void onListChanged() {
        refreshSummary();
    }

    @Override
    public void onSpecialOfferRemove(int specialOfferId) {
        // Totals are recomputed after the presenter has dropped the offer.
        presenter.removeOffer(specialOfferId);
        refreshSummary();
    }

    /**
     * The lines saved in the offer dialog replace the lines the offer had in the document.
     */
    @Override
    public void OnSave(SpecialOffer specialOffer, List<Item> soProducts, List<Item> actualDeletedProducts,
                       List<Item> deletedProducts, double aditionalDiscountValor, double oldOfferValue, double np) {
        Integer offerId = specialOffer.getSpecialOfferId();
        // Order matters here: the lines the dialog deleted go first, and then the offer's lines
        // are added, tagged with its id.
        presenter.removeItems(actualDeletedProducts);
        for (Item oi : soProducts)
            presenter.addProduct(oi, offerId);
        // After the reset, the id is recorded as applied only when the offer kept at least one
        // line.
        presenter.removeOffer(offerId);
        if (!soProducts.isEmpty())
            presenter.appliedOffersId.add(offerId);
        // The extra value discount from the dialog is added to the document's running value
        // discount; it does not replace it.
        presenter.getModel().setValoricDiscount(presenter.getModel().getValoricDiscount() + aditionalDiscountValor);
        presenter.notifyOnListChanged();
    }

    /**
     * Writes the order with its lines and its unit of work, or, for an invoice, fiscal note or
     * internal delivery note, the order behind it and the document with its lines and unit of
     * work, in one transaction.
     */
    private boolean saveDocument() {
        OrderModel model = presenter.getModel();
        Order order = model.getOrder();
        SQLiteDatabase db = SFA.get().getDB();
        // Every write below commits together; without setTransactionSuccessful, endTransaction
        // rolls all of them back.
        db.beginTransaction();
        try {
            // The order is written first because it assigns an OrderDetailId to every line, and
            // the document lines then reference those ids.
            saveOrder(db, model, order);
            if (model.isInvoice())
                saveDocument(db, order, model.getInvoice().getObjectId(), model.getInvoice().getInvoiceType(),
                        model.getInvoice().getPrefix(), model.getInvoice().getInvoiceNumber(),
                        model.getInvoice().getInvoicePrintNo(), model.getInvoice().getUseMaterials(), model.getInvoice());
            else if (model.isFiscalNote())
                saveDocument(db, order, model.getFiscalNote().getObjectId(), model.getFiscalNote().getInvoiceType(),
                        model.getFiscalNote().getPrefix(), model.getFiscalNote().getFiscalNoteNumber(),
                        model.getFiscalNote().getFiscalNotePrintNo(), false, null);
            else if (model.isInternalDeliveryNote()) {
                InternalDeliveryNote note = model.getInternalDeliveryNote();
                saveDocument(db, order, note.getObjectId(), note.getInvoiceType(), note.getPrefix(),
                        note.getInternalDeliveryNoteNumber(), note.getInternalDeliveryNotePrintNo(), false, note);
                // The destination goes into its own DeliveryNote row keyed by the note's id;
                // CONFLICT_REPLACE overwrites the row left by an earlier save.
                ContentValues dn = new ContentValues();
                dn.put("ObjectId", note.getObjectId());
                dn.put("DestinationAddressId", note.getDestinationAddressId());
                db.insertWithOnConflict("DeliveryNote", null, dn, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Utils.handleSilentException(e);
            Utils.showMessage(this, "Documentul nu a putut fi salvat!");
            return false;
        } finally {
            db.endTransaction();
        }
        // The order's change state is reset only after a commit; on failure it keeps its changes.
        order.resetState();
        return true;
    }

    private void saveOrder(SQLiteDatabase db, OrderModel model, Order order) {
        OrderModel.Summary summary = model.getSummary();
        ContentValues cv = new ContentValues();
        cv.put("OrderNo", order.getOrderNumber());
        cv.put("CustomerId", order.getCustomerId());
        cv.put("CustomerLocationId", order.getLocationId());
        cv.put("InternalDate", DatabaseManager.dbDateTime(order.getOrderInternalDate()));
        cv.put("DeliveryDate", DatabaseManager.dbDateTime(order.getOrderDeliveryDate()));
        cv.put("DueDays", order.getDueDays());
        cv.put("PaymentTypeId", order.getOrderPaymentId());
        cv.put("Amount", summary.getTotalAmount());
        cv.put("TotalValue", summary.getTotalPayment());
        cv.put("Discount", order.getGeneralDiscount());
        cv.put("Comments", order.getComments());
        cv.put("DeliveryDocumentTypeId", order.getDeliveryDocumentTypeId());
        cv.put("ExtOrderStatusId", order.getExtOrderStatusId());
        cv.put("IsNotOrder", order.isNotOrder() ? 1 : 0);
        cv.put("IsInvoiced", model.isInvoice() ? 1 : 0);
        String[] id = new String[] { order.getObjectId() };
        // Update runs first and insert only when no row matched, so an existing order keeps any
        // columns not written here.
        if (db.update("Orders", cv, "ObjectId = ?", id) == 0) {
            cv.put("ObjectId", order.getObjectId());
            db.insertOrThrow("Orders", null, cv);
        }

        // Link rows are found through the order's current lines, so they must be deleted before
        // the OrderDetail rows; deleting the lines first would leave the links behind.
        db.execSQL("delete from OrderDetailXSpecialOfferDetail where OrderDetailId in (select OrderDetailId from OrderDetail where ObjectId = ?)", id);
        db.execSQL("delete from OrderDetailXMaterial where OrderDetailId in (select OrderDetailId from OrderDetail where ObjectId = ?)", id);
        db.delete("OrderDetail", "ObjectId = ?", id);
        for (Item oi : order.getOrderDetails()) {
            ContentValues d = new ContentValues();
            // A line that was saved before keeps its id; a new line gets the row id SQLite assigns
            // on insert.
            if (oi.getOrderDetailId() != null)
                d.put("OrderDetailId", oi.getOrderDetailId());
            d.put("ObjectId", order.getObjectId());
            d.put("ParentDetailId", oi.getParentDetailId());
            d.put("CharismaId", oi.getCharismaId());
            d.put("ItemId", oi.getId());
            d.put("MeasuringUnitId", oi.getUmId());
            d.put("UmChosen", oi.umChosenByUser);
            d.put("Qty", oi.getQuantity());
            d.put("QttyOrdered", oi.getQttyOrdered());
            d.put("Price", oi.getPrice());
            d.put("PriceWithVAT", oi.getPriceWithVAT());
            d.put("OrderPrice", oi.getOrderPrice());
            d.put("OrderPriceWithVAT", oi.getOrderPriceWithVAT());
            d.put("DiscountedPrice", oi.getDiscountedPrice());
            d.put("Discount", oi.getDiscount());
            d.put("ManualDiscount", oi.getGeneralDiscountPercent());
            d.put("PartnerDiscount", oi.getPartnerDiscount());
            // The line's special offer discount is the sum of its percent-type offer discounts,
            // worked out in getSpecialOfferDiscount.
            d.put("SpecialOfferDiscount", getSpecialOfferDiscount(oi));
            d.put("TotalDiscount", oi.getDiscount());
            d.put("Amount", oi.getAmount());
            d.put("VATAmount", oi.getVATAmount());
            d.put("TotalAmount", oi.getTotalAmount());
            d.put("VATId", oi.getVATId());
            d.put("VATPercent", oi.getVATPercent());
            d.put("PriceListId", oi.priceListId);
            d.put("PriceListSiteId", oi.priceListSiteId);
            d.put("SpecialOfferId", oi.getSpecialOfferId());
            d.put("SpOfferCode", oi.getOfferCode());
            d.put("SpecialOfferDetailId", oi.getSpecialOffer() == null ? null : oi.getSpecialOffer().getSpecialOfferDetailId());
            d.put("SODGroupConditionId", oi.getSodGroupConditionId());
            d.put("SODConditionValueId", oi.getSoConditionValueId());
            d.put("MultiplyFactor", oi.getMultiplyFactor());
            // The insert's row id becomes the line's id and is stored back, so the link rows below
            // and the document lines point to it.
            int orderDetailId = (int) db.insertOrThrow("OrderDetail", null, d);
            oi.setOrderDetailId(orderDetailId);

            // Offer and material links are written per line, and only when the line has those
            // lists.
            if (oi.getSpecialOfferList() != null) {
                for (OrderDetailXSpecialOfferDetail so : oi.getSpecialOfferList()) {
                    ContentValues s = new ContentValues();
                    s.put("OrderDetailId", orderDetailId);
                    s.put("ItemId", oi.getId());
                    s.put("SpecialOfferId", so.getSpecialOfferId());
                    s.put("SpecialOfferDetailId", so.getSpecialOfferDetailId());
                    s.put("SOConditionId", so.getSOConditionId());
                    s.put("SOConditionValueId", so.getSOConditionValueId());
                    s.put("SODConditionValueId", so.getSODConditionValueId());
                    s.put("DiscountId", so.getDiscountItemId());
                    s.put("DiscountType", so.getDiscountType());
                    s.put("DiscountPercent", so.getDiscountPercent());
                    s.put("DiscountValue", so.getDiscountValue());
                    db.insertOrThrow("OrderDetailXSpecialOfferDetail", null, s);
                }
            }
            if (oi.getMaterials() != null) {
                for (OrderDetailXMaterial m : oi.getMaterials()) {
                    ContentValues mv = new ContentValues();
                    mv.put("OrderDetailId", orderDetailId);
                    mv.put("ItemId", m.getItemId());
                    mv.put("MeasuringUnitId", m.getMeasuringUnitId());
                    mv.put("StockAdministrationId", m.getStockAdministrationId());
                    mv.put("CellId", m.getCellId());
                    mv.put("MaterialHashKey", m.getMaterialHashKey());
                    mv.put("CKUHashKey", m.getCKUHashKey());
                    mv.put("Qtty", m.getQtty());
                    db.insertOrThrow("OrderDetailXMaterial", null, mv);
                }
            }
        }

        // the order behind a document is sent with the document, not as an order
        if (!model.isNonOrderDocument())
            saveUnitOfWork(db, order.getObjectId(), "CO", order);
    }

    private void saveDocument(SQLiteDatabase db, Order order, String objectId, String type, String prefix, String number,
                              int printCount, boolean useMaterials, DocumentBase delegate) {
        OrderModel.Summary summary = presenter.getModel().getSummary();
        // -1 means no salesman is stored. SalesmanId is then left out, so an existing document
        // keeps its value and a new one gets the column default.
        int salesmanId = PreferenceManager.getDefaultSharedPreferences(this).getInt("com.velritia.sfa.SALESMAN_ID", -1);
        Calendar overdue = Calendar.getInstance();
        // The overdue date is the internal date plus DueDays calendar days; 30 due days land 30
        // days later, carried into the next month when needed.
        overdue.setTime(order.getOrderInternalDate());
        overdue.add(Calendar.DAY_OF_MONTH, order.getDueDays());

        ContentValues cv = new ContentValues();
        cv.put("DocumentType", type);
        cv.put("DocumentPrefix", prefix);
        cv.put("DocumentNo", number);
        cv.put("InternalDate", DatabaseManager.dbDateTime(order.getOrderInternalDate()));
        cv.put("OverdueDate", DatabaseManager.dbDateTime(overdue.getTime()));
        cv.put("CustomerId", order.getCustomerId());
        cv.put("CustomerLocationId", order.getLocationId());
        cv.put("OrderId", order.getObjectId());
        cv.put("PaymentTypeId", order.getOrderPaymentId());
        cv.put("DueDays", order.getDueDays());
        if (salesmanId != -1)
            cv.put("SalesmanId", salesmanId);
        cv.put("SalesmanName", SalesmanInfo.load().SalesmanName);
        cv.put("TotalValue", summary.getTotalPayment());
        cv.put("PrintCount", printCount);
        cv.put("Comments", order.getComments());
        cv.put("UseMaterials", useMaterials ? 1 : 0);
        // Fiscal notes pass no delegate, so their delegate and transport columns are not written.
        if (delegate != null) {
            cv.put("DelegateName", delegate.getDelegateName());
            cv.put("DelegatePIN", delegate.getDelegatePIN());
            cv.put("DelegateIdentityCard", delegate.getDelegateIdentityCard());
            cv.put("DelegateIssuedBy", delegate.getDelegateIssuedBy());
            cv.put("TransportType", delegate.getTransportType());
            cv.put("TransportNumber", delegate.getTransportNumber());
        }
        String[] id = new String[] { objectId };
        if (db.update("Document", cv, "ObjectId = ?", id) == 0) {
            cv.put("ObjectId", objectId);
            db.insertOrThrow("Document", null, cv);
        }

        // Document lines are rewritten from the order's lines on each save, each one pointing to
        // its order line through the OrderDetailId saved just before.
        db.delete("DocumentDetail", "ObjectId = ?", id);
        for (Item oi : order.getOrderDetails()) {
            ContentValues d = new ContentValues();
            d.put("ObjectId", objectId);
            d.put("OrderDetailId", oi.getOrderDetailId());
            d.put("ItemId", oi.getId());
            d.put("MeasuringUnitId", oi.getUmId());
            d.put("PriceListId", oi.priceListId);
            d.put("PriceListSiteId", oi.priceListSiteId);
            d.put("Qty", oi.getQuantity());
            d.put("Price", oi.getPrice());
            d.put("DiscountedPrice", oi.getDiscountedPrice());
            d.put("Discount", oi.getDiscount());
            d.put("TotalDiscount", oi.getDiscount());
            d.put("Amount", oi.getAmount());
            d.put("VATAmount", oi.getVATAmount());
            d.put("TotalAmount", oi.getTotalAmount());
            d.put("VATId", oi.getVATId());
            d.put("VATPercent", oi.getVATPercent());
            d.put("SpecialOfferId", oi.getSpecialOfferId());
            d.put("SpOfferCode", oi.getOfferCode());
            d.put("SpecialOfferDetailId", oi.getSpecialOffer() == null ? null : oi.getSpecialOffer().getSpecialOfferDetailId());
            d.put("SODGroupConditionId", oi.getSodGroupConditionId());
            d.put("MultiplyFactor", oi.getMultiplyFactor());
            d.put("SrcDocDetId", oi.getSrcDocDetId());
            d.put("SrcDocDetSiteId", oi.getSrcDocDetSiteId());
            db.insertOrThrow("DocumentDetail", null, d);
        }
        // The document's unit of work uses its document type as the object type.
        saveUnitOfWork(db, objectId, type, order);
    }

    /**
     * The document is (again) waiting to be sent: state None, no message from an earlier sync.
     */
    private void saveUnitOfWork(SQLiteDatabase db, String objectId, String objectType, Order order) {
        ContentValues uow = new ContentValues();
        uow.put("ObjectType", objectType);
        uow.put("ObjectState", "None");
        uow.putNull("Message");
        uow.put("CustomerId", order.getCustomerId());
        // Only the unit of work of an online order (type CO) is marked online; document units of
        // work are always written as offline.
        uow.put("IsOnline", "CO".equals(objectType) && order.isOnline() ? 1 : 0);
        // The site id is written only when known, so an update does not clear a value already
        // stored.
        if (order.getUnitOfWork().getCharismaSiteId() != null)
            uow.put("CharismaSiteId", order.getUnitOfWork().getCharismaSiteId());
        if (db.update("UnitOfWork", uow, "ObjectId = ?", new String[] { objectId }) == 0) {
            uow.put("ObjectId", objectId);
            db.insertOrThrow("UnitOfWork", null, uow);
        }
    }

    private static double getSpecialOfferDiscount(Item oi) {
        double percent = 0;
        if (oi.getSpecialOfferList() != null) {
            for (OrderDetailXSpecialOfferDetail so : oi.getSpecialOfferList()) {
                // Only entries of discount type 0 count, and their percents are summed: 5 and 3
                // give 8, while an entry of type 1 is skipped.
                if (Utils.equals(so.getDiscountType(), 0))
                    percent += so.getDiscountPercent();
            }
        }
        return percent;
    }
}
