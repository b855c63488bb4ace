// Stand-in for the maker's in-app promotional-message library (not served by any registry): messages
// are kept in a small local SQLite store where they can be added, listed and closed.
package com.meltarix.android.pcl.controller;

import com.meltarix.android.pcl.model.PCLMessage;
import com.meltarix.android.pcl.persistance.PCLProvider;
import java.util.List;

public class CocosPCLConfiguration {
    private final PCLProvider pclProvider;

    public CocosPCLConfiguration(PCLProvider pclProvider) {
        this.pclProvider = pclProvider;
    }

    public void apply(List<PCLMessage> messages) {
        for (PCLMessage message : messages) {
            pclProvider.addMessage(message);
        }
    }
}
