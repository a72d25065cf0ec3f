/*
 * Wraps an ExternalInputsStatus and uses its title as the Atom id. fromStatuses turns a list of
 * statuses into Inputs, one per status in the same order; an empty list gives an empty list.
 */
package com.draratro.tvsideview.functions.watchnow.model;

import com.draratro.model.Atom;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ExternalInputsStatus;

import java.util.ArrayList;
import java.util.List;

public class Input extends Atom<String> {
    private ExternalInputsStatus status;

    public Input(ExternalInputsStatus source) {
        // The source must not be null, since its title becomes the id.
        super(source.title);
        this.status = source;
    }

    /**
     * Creates an input with an id only; its status stays null until setStatus is called.
     */
    public Input(String id) {
        super(id);
    }

    public String getId() {
        return id();
    }

    public Input setId(String id) {
        id(id);
        return this;
    }

    public ExternalInputsStatus getStatus() {
        return status;
    }

    public Input setStatus(ExternalInputsStatus status) {
        this.status = status;
        return this;
    }

    public static List<Input> fromStatuses(List<ExternalInputsStatus> sources) {
        List<Input> inputs = new ArrayList<Input>();

        for (ExternalInputsStatus source : sources) {
            inputs.add(new Input(source));
        }

        return inputs;
    }
}
