package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <h1>Weighted random offer list provider</h1>
 * This algorithm will return a list of offers whose order depends on a weighted random selection based on the
 * weighted priorities specified by the offers themselves. An offer with no priority has a priority of 1.
 * The way you need to think about it is thus:
 *
 * 1 + 1 + 2 = 4 that is the total weight of offer list
 * Offer A has a weighted priority of 2, Offer B has 1 and Offer C has 1
 * This means that offer A will be picked first 2/4 times roughly, offer B 1/4 and offer C 1/4
 * Here's some example sequences that might appear:
 *      A C B
 *      B A C
 *      A B C
 *      C A B
 *
 * The list here is ALWAYS going to be of length 3 (all 3 offers) and each offer is ALWAYS going to appear once.
 *
 */
public class WeightedRandomOfferListProvider implements OfferListProvider {

    /**
     * One shared generator is used by all instances.
     */
    static Random random = new Random();

    List<Offer> offers;

    /**
     * Returns an index chosen at random, weighted by the priority specified by the offers themselves. Priorities
     * below 0.05 are raised to 0.05. A high number will have more chance of being selected than a smaller.
     *
     * @param offers to evaluate
     * @return index based on weight
     */
    int chooseWeightedIndex( List<Offer> offers ) {
        int ret = 0;
        // With a single offer, index 0 is returned without drawing a random number.
        if ( offers.size() != 1 ) {
            int offerWeightings[] = new int[offers.size()];

            for ( int index = 0; index < offers.size(); ++index ) {
                Offer offer = offers.get(index);
                if ( offer.getWeightedPriority() != null ) {
                    if ( offer.getWeightedPriority() < 0.05 ) {
                        // This writes the 0.05 floor back into the offer itself, so the caller's
                        // object is changed.
                        offer.setWeightedPriority(0.05);
                    }
                    // Priorities are scaled by 10000 to whole-number weights, for example 2
                    // becomes 20000 and the 0.05 floor becomes 500.
                    offerWeightings[index] = (int) ( offer.getWeightedPriority() * 10000 );
                } else {
                    offerWeightings[index] = 10000;
                }
            } // for each

            int totalWeight = 0;
            for ( int idx = 0; idx < offers.size(); ++idx ) {
                totalWeight += offerWeightings[idx];
            }

            if ( totalWeight > 0 ) {
                int randNum;
                // The draw ranges from 0 to totalWeight - 1, one value per unit of weight.
                randNum = random.nextInt(totalWeight);
                // Weights are subtracted until the draw goes negative. For example, with weights
                // [20000,10000,10000] and draw 25000, the loop stops after the second offer and
                // ret becomes 1.
                for ( ; ret < offers.size() && randNum >= 0; ++ret) {
                    randNum -= offerWeightings[ret];
                } // for each
                --ret;
                if ( ret >= offers.size() || ret < 0 ) {
                    throw new IllegalStateException("Returned index must be within the bounds of the array [idx" + ret + "][randNum" + randNum + "]");
                }
            } else {
                throw new IllegalStateException("Total weight should always be > 0");
            }
        }
        return ret;
    } // chooseWeightedIndex()

    /**
     * Return the list of offers in weighted random order as outlined above
     *
     * @return List of offers
     */
    @Override
    public List<Offer> getOffers() {
        List<Offer> ret = null;

        if (offers != null && !offers.isEmpty()) {
            ret = new ArrayList<Offer>(offers.size());
            boolean drawn[] = new boolean[offers.size()];
            // Repeated draws of an index are thrown away, so the loop only ends once every entry
            // has been drawn; low-weight offers can make this take many draws. Entries are told
            // apart by index, so an offer listed twice is drawn twice.
            while ( ret.size() < offers.size() ) {
                int offerIndex = chooseWeightedIndex(offers);
                if ( !drawn[offerIndex] ) {
                    drawn[offerIndex] = true;
                    ret.add(offers.get(offerIndex));
                }
            }
            if ( ret.size() != offers.size() ) {
                throw new IllegalStateException("Should have equal source and destination offer list length");
            }
        } else {
            ret = new ArrayList<Offer>();
        }

        return ret;
    } // getOffers()

    @Override
    public void initWithOffers(List<Offer> offers) {
        this.offers = offers;
    } // initWithOffers()

}
