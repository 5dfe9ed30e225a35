package org.telvonor.ims2.Interface;

import org.telvonor.ims2.model.Route;

import java.util.List;

/**
 * Receives DirectionFinder's callbacks on the main thread. routes is null when no answer could
 * be read.
 */
public interface DirectionFinderListener {
    void onDirectionFinderStart();

    void onDirectionFinderSuccess(List<Route> routes);
}
