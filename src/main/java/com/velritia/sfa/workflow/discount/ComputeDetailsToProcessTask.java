/*
 * Chooses which document lines the discount tasks will work on and stores that list in the shared
 * result, where every later discount task reads it. Each chosen line is flagged as processed, so a
 * later single-line run picks it up again only through the re-check below.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.List;

public class ComputeDetailsToProcessTask extends DocumentDetailTask {
    @Override
    public void execute(DocumentDetailContext context) {
        List<Item> detailsToProcess = new ArrayList<>();
        // Whole-document mode takes every line; with neither that mode nor a current line, the
        // stored list stays empty.
        if (context.getValidateDiscountOnAllDetails()) {
            detailsToProcess.addAll(context.getDocumentDetails());
            for (Item detail: detailsToProcess) {
                detail.isDiscountWorkflowProcessed = true;
            }
        } else if (context.getDocumentDetail() != null) {
            detailsToProcess.add(context.getDocumentDetail());
            context.getDocumentDetail().isDiscountWorkflowProcessed = true;

            for (Item documentDetail: context.getDocumentDetails()) {
                if (!documentDetail.isDiscountWorkflowProcessed) {
                    detailsToProcess.add(documentDetail);
                    documentDetail.isDiscountWorkflowProcessed = true;
                }
                else if (!detailsToProcess.contains(documentDetail)){
                    List<OrderDetailXSpecialOfferDetail> allList = documentDetail.getAllSpecialOfferList();
                    for (OrderDetailXSpecialOfferDetail disc : allList) {
                        if (Utils.equals(disc.getDiscountType(), Integer.valueOf(0)) && Utils.equals(disc.getApplyModeId(), Integer.valueOf(1))) {
                            detailsToProcess.add(documentDetail);
                            documentDetail.isDiscountWorkflowProcessed = true;
                            break;
                        }
                    }
                }
            }
        }
        context.getResult().setDetailsToProcess(detailsToProcess);
    }

    @Override
    public void rollback(DocumentDetailContext context) {

    }
}
