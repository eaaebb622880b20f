/*
 * Pairs a server envelope with a list of calls so that both travel as one value.
 */
package io.lorravan.model.entities.response;

import io.lorravan.model.entities.Call;

import java.util.List;

/**
 * Holds an envelope object together with a list of calls.
 */
public class BundleData {

    private Envelope envelope;

    private List<Call> calls;

    public BundleData(Envelope envelope, List<Call> calls) {
        this.envelope = envelope;
        this.calls = calls;
    }

    /**
     * Leaves the envelope null, so getEnvelope returns null for bundles built this way.
     */
    public BundleData(List<Call> calls) {
        this.calls = calls;
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public List<Call> getCalls() {
        return calls;
    }
}
