/*
 * startComputeCC keys a customer location by customer id followed by location id, parks a
 * CreditInfoTask under that key in running and runs computeCC off the UI thread. onPostExecute
 * moves a non-empty result into results, where containsKey finds it, and passes it to the
 * listeners of the single instance from getInstance. Both maps are static and shared, and
 * cancelAll empties them so every key is computed afresh next time.
 */
package com.velritia.sfa.tasks.cc;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velritia.sfa.ClientDetailsActivity;
import com.velritia.sfa.PartnerCreditControl;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.ICreditInfo;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Computes the credit-control status of the customers shown in the lists in the background, one
 * at a time, keeps the results by customer id + location id and hands each one to the registered
 * listeners on the UI thread. All methods are called on the UI thread.
 */
public class CreditInfoManager {

    private static CreditInfoManager instance;

    private static final HashMap<String, CCHolder> results = new HashMap<String, CCHolder>();
    /**
     * At most one task per key: startComputeCC returns early while the key is present, and a task
     * removes the entry only if the entry is still itself.
     */
    private static final HashMap<String, CreditInfoTask> running = new HashMap<String, CreditInfoTask>();

    private final ArrayList<RefreshListViewListener> listeners = new ArrayList<RefreshListViewListener>();

    public static synchronized CreditInfoManager getInstance() {
        if (instance == null) {
            instance = new CreditInfoManager();
        }
        return instance;
    }

    public void addRefreshListViewListener(RefreshListViewListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRefreshListViewListener(RefreshListViewListener listener) {
        listeners.remove(listener);
    }

    /** The result computed for key (customer id + location id), or null. */
    public static CCHolder containsKey(String key) {
        return results.get(key);
    }

    /** Starts the computation for the customer's location unless it is already running. */
    public static void startComputeCC(ICreditInfo customer) {
        String key = customer.getCustomerId() + customer.getLocationId();
        // Only running tasks are checked, not results, so a key whose result is already cached is
        // computed again when asked.
        if (running.containsKey(key)) {
            return;
        }
        CreditInfoTask task = new CreditInfoTask(key, customer);
        running.put(key, task);
        task.execute();
    }

    /**
     * Stops the computations still running and forgets the results, so the lists compute them
     * again (the credit data may change meanwhile, e.g. after an order or a payment).
     */
    public static void cancelAll() {
        for (CreditInfoTask task : running.values()) {
            // cancel(true) interrupts the worker thread, so computeCC can end with
            // InterruptedException; the task then gets onCancelled rather than onPostExecute, and
            // its result is never stored.
            task.cancel(true);
        }
        running.clear();
        results.clear();
    }

    /**
     * Blocked status of the credit units the customer is blocked on (address units before partner
     * units), "BO" when the customer is blocked manually; the total debit of those units (summed
     * over the divisions when blocking works by division).
     */
    public static CCHolder computeCC(ICreditInfo customer) throws InterruptedException {
        DatabaseManager.getCreditInfo(customer);
        ArrayList<PartnerCreditControl> creditList = null;
        // When both block flags are set, the address list wins; with neither set, creditList stays
        // null and the status comes from checkIfClientIsBlocked with a null list.
        if (customer.getIsBlockedOnPartnerAddress()) {
            creditList = customer.getPartnerAddressCreditControlList();
        } else if (customer.getIsBlockedOnPartner()) {
            creditList = customer.getPartnerCreditControlList();
        }
        String status = ClientDetailsActivity.checkIfClientIsBlocked(creditList, true);
        // A manual block overrides the computed credit status with "BO".
        if (DatabaseManager.getCustomerIsManualBlocked(customer.getCustomerId())) {
            // Applied even when creditList is null, so a manually blocked customer with no credit
            // units gets "BO" with a total debit of 0.
            status = "BO";
        }
        double totalDebit = 0d;
        if (creditList != null && !creditList.isEmpty()) {
            // With divisions, units debiting 300 and 200 give 500; without divisions only the
            // first unit counts, so the same list gives 300.
            if (customer.getIsBlockedOnDivision()) {
                for (PartnerCreditControl credit : creditList) {
                    totalDebit += credit.getTotalDebit();
                }
            } else {
                totalDebit = creditList.get(0).getTotalDebit();
            }
        }
        return new CCHolder(status, totalDebit);
    }

    private void notifyListeners(String key, CCHolder holder) {
        // Iterates over a copy, so a listener may add or remove listeners inside refreshList
        // without a ConcurrentModificationException.
        for (RefreshListViewListener listener : new ArrayList<RefreshListViewListener>(listeners)) {
            listener.refreshList(key, holder);
        }
    }

    private static class CreditInfoTask extends AsyncTask<Void, Void, CCHolder> {
        private final String key;
        private final ICreditInfo customer;

        CreditInfoTask(String key, ICreditInfo customer) {
            this.key = key;
            this.customer = customer;
        }

        @Override
        protected CCHolder doInBackground(Void... params) {
            try {
                return computeCC(customer);
            } catch (InterruptedException e) {
                // cancelled
            } catch (Exception e) {
                e.printStackTrace();
                Utils.handleSilentException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(CCHolder result) {
            // The identity check stops a task that ends after cancelAll, and after a fresh
            // startComputeCC for the same key, from removing the newer task's entry.
            if (running.get(key) == this) {
                running.remove(key);
            }
            // A failed computation or a customer without credit control leaves the rows as they
            // are and caches nothing.
            if (result != null && !TextUtils.isEmpty(result.status)) {
                results.put(key, result);
                getInstance().notifyListeners(key, result);
            }
        }

        @Override
        protected void onCancelled(CCHolder result) {
            if (running.get(key) == this) {
                running.remove(key);
            }
        }
    }
}
