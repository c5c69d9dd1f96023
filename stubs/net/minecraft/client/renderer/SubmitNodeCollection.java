// Stand-in for Minecraft's SubmitNodeCollection: the draws submitted at one order.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeCollection {
    private final List<SubmitNodeStorage.ItemSubmit> itemSubmits = new ArrayList<>();

    public List<SubmitNodeStorage.ItemSubmit> getItemSubmits() {
        return itemSubmits;
    }
}
