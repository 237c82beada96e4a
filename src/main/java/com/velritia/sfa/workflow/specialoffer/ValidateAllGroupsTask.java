/*
 * Runs ValidatorSO over the offer's groups and applied items. For an offer of type 1, when a group
 * matches, it copies that group's discount onto every applied item. rollback does nothing.
 */
package com.velritia.sfa.workflow.specialoffer;

import com.velritia.sfa.SpecialOffers.ValidatorSO;
import com.velritia.sfa.db.Item;

public class ValidateAllGroupsTask extends SpecialOfferTask {
	public ValidateAllGroupsTask() {
	}

	@Override
	public void execute(final SpecialOfferContext context) {
		validateAllGroups(context);
	}

	@Override
	public void rollback(final SpecialOfferContext context) {
	}

	public void validateAllGroups(final SpecialOfferContext context) {
		int groupIndex = ValidatorSO.validate(context.getSoGroups(), context
				.getSoAppliedDetails(), null, null);

		// a group matched and the offer is of type 1
		if (groupIndex != -1
				&& context.getSpecialOffer().getSpecialOfferTypeId() == 1) {
			// set discount
			for (Item bd : context.getSoAppliedDetails()) {
				// Every applied item gets the matched group's discount, replacing any value it had
				// before.
				bd
						.setDiscount(context.getSoGroups().get(groupIndex)
								.getDiscount());
			}
		}
	}
}
