/*
 * Turns a database record into printable text: configured SQL statements are run starting from the
 * record id, their rows are written as nested XML, and an XSLT template from the print
 * configuration transforms that XML into the output string. Child statements are found by their
 * parent statement's id and are queried with values taken from the current parent row, so the XML
 * nests as deep as the statement tree goes. Every query goes through the app database from
 * SFA.get(), and each method closes its own cursor before returning.
 */
package com.velritia.sfa.printer;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Query;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.sync.datasets.KeyValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class PrintTransformer {

    /**
     * Appends a carriage return followed by character 12, the ASCII form feed, then encodes with
     * the platform default charset through getBytes().
     */
    public static byte[] getEpsonInvoice(String saleObjectId) throws PrintException {
        String dataInvoiceEPSON = getDataString(PrintConfig.Id.Epson, saleObjectId);
        dataInvoiceEPSON += "\r" + (char) 12;
        return dataInvoiceEPSON.getBytes();
    }

    /**
     * Genereaza textul de tiparit pe baza sablonului XSLT
     */
    public static String getDataString(PrintConfig.Id type, String objectId) throws PrintException {
        String res = "";
        try {
            // The configuration is read for the Epson id. A missing row means there is no
            // template, so printing stops here with a PrintException.
            PrintConfig cfg = getPrintConfig(PrintConfig.Id.Epson);
            if (cfg == null) {
                throw new PrintException("Nu este configurat fisierul template pentru tiparitura!");
            }

            String txtXmlSource = getXmlSource(cfg.getXmlRootElementName(), cfg.getSqlStatementId(), objectId);
            Log.i("PrintEPSON", txtXmlSource);
            Source xmlSource = new StreamSource(new ByteArrayInputStream(txtXmlSource.getBytes()));
            Source xsltSource = new StreamSource(new ByteArrayInputStream(cfg.getTemplate().getBytes()));
            TransformerFactory transFact = TransformerFactory.newInstance();
            Transformer trans = transFact.newTransformer(xsltSource);

            // Warnings, recoverable errors and fatal errors are only reported through
            // Utils.handleSilentException, and none is rethrown from the listener; configuration
            // failures are caught below instead.
            trans.setErrorListener(new ErrorListener() {
                @Override
                public void warning(TransformerException exception) throws TransformerException {
                    Utils.handleSilentException(exception);
                }

                @Override
                public void error(TransformerException exception) throws TransformerException {
                    Utils.handleSilentException(exception);
                }

                @Override
                public void fatalError(TransformerException exception) throws TransformerException {
                    Utils.handleSilentException(exception);
                }
            });
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(output);
            // The stylesheet receives ConfigData1 only when the column holds text, so an empty or
            // null value leaves that parameter unset.
            if (!TextUtils.isEmpty(cfg.getConfigData1())) {
                // transmitem ca parametru configurarea grafica
                trans.setParameter("ConfigData1", cfg.getConfigData1());
            }
            trans.transform(xmlSource, result);
            res = output.toString();
            Log.i("PrintEPSON", res);
        } catch (TransformerConfigurationException e) {
            Utils.handleSilentException(e);
            throw new PrintException(e.getMessage());
        } catch (TransformerFactoryConfigurationError e) {
            Utils.handleSilentException(e);
            throw new PrintException(e.getMessage());
        } catch (TransformerException e) {
            Utils.handleSilentException(e);
            throw new PrintException(e.getMessage());
        }

        return res;
    }

    /**
     * Metoda genereaza sursa xml
     */
    private static String getXmlSource(String rootElementName, String sqlStatementId, String objectId) {
        // The root element wraps the output of the top statement, which is queried with the object
        // id as its only SQL argument. For root Invoice the result is <Invoice>...</Invoice>.
        StringBuilder sb = new StringBuilder();
        sb.append("<" + rootElementName + ">");
        PrintConfigSqlStatement stm = getSqlStatement(sqlStatementId);
        getXmlSourceInternal(sb, stm, null, new String[]{objectId});
        sb.append("</" + rootElementName + ">");
        return sb.toString();
    }

    /**
     * Wrapper care permite apelul recursiv
     */
    private static void getXmlSourceInternal(StringBuilder sb, PrintConfigSqlStatement stm, Cursor parentCursor, String[] sqlParams) {
        // Only the top call passes sqlParams. Recursive calls pass null and build their arguments
        // from the parent cursor, which at that moment sits on the parent row being written.
        String sqlArgs[];
        if (sqlParams != null) {
            sqlArgs = sqlParams;
        } else {
            sqlArgs = getArgValues(parentCursor, stm.getRelationFields());
        }
        Cursor c = SFA.get().getDB().rawQuery(stm.getSql(), sqlArgs);
        // Children are loaded once per statement and reused for every row; an empty list ends the
        // recursion at this level.
        List<PrintConfigSqlStatement> stms = getChildSqlStatement(stm.getPrintConfigSqlStatementId());

        if (c.moveToFirst()) {
            do {
                // The output of writeInnerXml goes between the element name and the closing
                // bracket, so it lands inside the start tag; child elements follow before the end
                // tag.
                sb.append("<" + stm.getXmlElementName());
                writeInnerXml(c, sb);
                sb.append(">");

                //Navigam pe lista cu copii
                for (PrintConfigSqlStatement cstm : stms) {
                    getXmlSourceInternal(sb, cstm, c, null);
                }
                sb.append("</" + stm.getXmlElementName() + ">");
            } while (c.moveToNext());
        }
        // This cursor is closed only after the child queries for every row have run, because those
        // queries read from it.
        c.close();
    }

    /**
     * Intoarce lista de valori folosita la relationare
     * Ordinea este definita de ordinea din lista cu campuri
     *
     * @param c              cursor cu datele parintelui
     * @param relationFields campurile din clauza necesate pentru legatura parinte-copii
     * @return vectorul de valori
     */
    private static String[] getArgValues(Cursor c, String relationFields) {
        // Names are split on commas without trimming, so "A, B" looks for a column named " B".
        // Order is kept: "SaleId,PartnerId" gives two arguments for the first and second
        // placeholders. An unmatched name, or a null cursor, leaves that slot null.
        String fields[] = relationFields.split(",");
        String args[] = new String[fields.length];

        if (c != null) {
            for (int i = 0; i < fields.length; i++) {
                int idx = c.getColumnIndex(fields[i]);
                if (idx != -1) {
                    args[i] = c.getString(idx);
                }
            }
        }
        return args;
    }

    /**
     * Genereaza elementele xml cu valori (stringuri)
     */
    private static void writeInnerXml(Cursor c, StringBuilder sb) {
        // Every column of the current row is written in cursor order, with each value read as a
        // string.
        String[] fields = c.getColumnNames();
        for (int i = 0; i < fields.length; i++) {
            sb.append(KeyValuePair.buildKeyValueFormattedString(fields[i], c.getString(i), true));
        }
    }

    /**
     * Preia din baza de date informatiile de configurare pentru print
     */
    private static PrintConfig getPrintConfig(PrintConfig.Id id) {
        // Only the first matching row is read; a null result tells getDataString that no template
        // is configured.
        PrintConfig cfg = null;
        Cursor c = SFA.get().getDB().rawQuery(Query.getPrintConfig(), new String[]{Integer.toString(id.getValue())});
        if (c.moveToFirst()) {
            cfg = new PrintConfig();
            cfg.read(c);
        }
        c.close();
        return cfg;
    }

    /**
     * Metoda preia datele printconfigSqlStatement
     */
    private static PrintConfigSqlStatement getSqlStatement(String sqlStatementId) {
        PrintConfigSqlStatement sql = null;
        Cursor c = SFA.get().getDB().rawQuery(Query.getPrintConfigSqlStatement(), new String[]{sqlStatementId});
        if (c.moveToFirst()) {
            sql = new PrintConfigSqlStatement();
            sql.read(c);
        }
        c.close();
        return sql;
    }

    /**
     * Metoda intoarce lista copiilor
     */
    private static List<PrintConfigSqlStatement> getChildSqlStatement(String parentSqlStatementId) {
        // Every row becomes a child statement, in the order the query returns them; no rows gives
        // an empty list, never null.
        List<PrintConfigSqlStatement> sqls = new ArrayList<PrintConfigSqlStatement>();
        Cursor c = SFA.get().getDB().rawQuery(Query.getChildPrintConfigSqlStatement(), new String[]{parentSqlStatementId});
        if (c.moveToFirst()) {
            do {
                PrintConfigSqlStatement sql = new PrintConfigSqlStatement();
                sql.read(c);
                sqls.add(sql);
            } while (c.moveToNext());
        }
        c.close();
        return sqls;
    }
}
