/*
 * Keeps one process-wide scene and changes it only at set points in update, so nodes can create
 * and remove nodes while being updated. Queued creations run first, each created node waits in
 * nodesToAdd, and those join nodes before the update pass. Removals are collected and applied
 * after every node has been updated, and only a node actually taken out is shut down. Only access
 * to the shared instance is synchronized.
 */
package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The nodes of the offers GUI's scene. Nodes are created and removed between updates, so that a
 * node may create or remove nodes while it is being updated.
 */
public class Scenegraph {

    /**
     * Made by getInstance when first needed; after releaseInstance clears it, the next getInstance
     * starts a fresh, empty scene.
     */
    private static Scenegraph instance;

    /**
     * Kept in the order nodes joined: they are updated in this order, and pointCollision searches
     * it from the end.
     */
    private final List<SceneNode> nodes = new ArrayList<SceneNode>();
    /**
     * Creation requests held until the start of the next update.
     */
    private final List<NodeToCreate> nodesToCreate = new ArrayList<NodeToCreate>();
    /**
     * Nodes already created and initialised but not yet in the scene, including nodes created
     * immediately; they join nodes at the next update.
     */
    private final List<SceneNode> nodesToAdd = new ArrayList<SceneNode>();
    private final List<SceneNode> nodesToRemove = new ArrayList<SceneNode>();

    public static synchronized Scenegraph getInstance() {
        if (instance == null) {
            instance = new Scenegraph();
        }
        return instance;
    }

    /**
     * Shuts down every node and drops the scene.
     */
    public static synchronized void releaseInstance() {
        // Pending creations and removal requests are dropped with the instance; those pending
        // creations are never built.
        if (instance != null) {
            for (SceneNode node : instance.nodes) {
                node.shutdown();
            }
            for (SceneNode node : instance.nodesToAdd) {
                node.shutdown();
            }
            instance = null;
        }
    }

    /**
     * Creates a node of the named class, which has a constructor taking a Context, and initialises
     * it with the given properties: at once, or with the next update.
     */
    public void createNode(String className, boolean immediately, HashMap<String, Object> properties, Context context) {
        NodeToCreate node = new NodeToCreate(className, properties, context);
        // An immediate creation constructs and initialises the node now, but it only joins the
        // scene at the next update. A failed creation is logged rather than thrown.
        if (immediately) {
            node.create();
        } else {
            nodesToCreate.add(node);
        }
    }

    public void removeNode(SceneNode node) {
        nodesToRemove.add(node);
    }

    public void update(double timestep, double scale) {
        // Takes a copy and clears the list first, so a node that calls createNode from initialise
        // queues a creation for the following update instead of changing the list being walked.
        List<NodeToCreate> creating = new ArrayList<NodeToCreate>(nodesToCreate);
        nodesToCreate.clear();
        for (NodeToCreate node : creating) {
            node.create();
        }
        // Runs before the update pass, so nodes created this frame are updated in the same frame.
        nodes.addAll(nodesToAdd);
        nodesToAdd.clear();

        // Walks a copy, so the pass is not disturbed if the list changes while it runs.
        for (SceneNode node : new ArrayList<SceneNode>(nodes)) {
            node.update(timestep, scale);
        }

        // A node removed during this frame still had its update above. A node found in neither
        // list is not shut down, so a repeated request shuts a node down only once.
        for (SceneNode node : new ArrayList<SceneNode>(nodesToRemove)) {
            if (nodes.remove(node) || nodesToAdd.remove(node)) {
                node.shutdown();
            }
        }
        // Removal requests made from a node's shutdown during this loop are cleared here too, so
        // they are never applied.
        nodesToRemove.clear();
    }

    /** The topmost node, the last added, that the point hits; null where it hits none. */
    public SceneNode pointCollision(PointF point) {
        // Searched from the end, so a node added later wins where nodes overlap.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if (nodes.get(i).hitTest(point)) {
                return nodes.get(i);
            }
        }
        return null;
    }

    public void sendMessageToNodesOfType(Class<?> type, HashMap<String, Object> message) {
        for (SceneNode node : new ArrayList<SceneNode>(nodes)) {
            if (type.isInstance(node)) {
                node.processMessage(message);
            }
        }
    }

    /**
     * Counts only nodes already in the scene. isInstance also counts subclasses.
     */
    public int numberOfNodesInSceneOfType(Class<?> type) {
        int count = 0;
        for (SceneNode node : nodes) {
            count += type.isInstance(node) ? 1 : 0;
        }
        return count;
    }

    /**
     * Compares exact class names, so, unlike the other two counts, subclasses of type are not
     * counted.
     */
    public int numberOfNodesToBeCreatedOfType(Class<?> type) {
        int count = 0;
        for (NodeToCreate node : nodesToCreate) {
            count += node.className.equals(type.getName()) ? 1 : 0;
        }
        return count;
    }

    public int numberOfNodesToBeAddedToSceneOfType(Class<?> type) {
        int count = 0;
        for (SceneNode node : nodesToAdd) {
            count += type.isInstance(node) ? 1 : 0;
        }
        return count;
    }

    private class NodeToCreate {
        final String className;
        final HashMap<String, Object> properties;
        final Context context;

        NodeToCreate(String className, HashMap<String, Object> properties, Context context) {
            this.className = className;
            this.properties = properties;
            this.context = context;
        }

        void create() {
            try {
                // getConstructor finds only a public constructor taking a Context. A missing
                // class, a missing constructor, a class that is not a SceneNode, or an exception
                // from initialise is logged and the node is dropped. A node whose initialise
                // throws is never added and never shut down.
                SceneNode node = (SceneNode) Class.forName(className).getConstructor(Context.class).newInstance(context);
                node.initialise(properties);
                nodesToAdd.add(node);
            } catch (Exception e) {
                OffersLog.e("OffersScenegraph", "Failed to create node " + className + ": " + e);
            }
        }
    }
}
