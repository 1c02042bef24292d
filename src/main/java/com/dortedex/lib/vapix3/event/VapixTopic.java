/*
 * Models a tree of event topics, where each node carries a namespace, a name, a display name, an
 * optional message and a list of child topics. The child list is copied and made read-only, so a
 * topic and its subtree do not change after construction. Equality, hashing and the string form
 * all recurse through the children, so their cost grows with the size of the subtree.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixTopic {

    private final Namespace namespace;
    private final String name;
    private final String niceName;
    private final VapixMessage message;
    private final boolean isTopic;
    private final List<VapixTopic> subTopics;

    public VapixTopic(Namespace namespace, String name, String niceName, VapixMessage message, boolean isTopic, List<VapixTopic> subTopics) {
        this.namespace = namespace;
        this.name = name;
        this.niceName = niceName;
        this.message = message;
        this.isTopic = isTopic;
        // A shallow copy: the list is new, but the child topic objects are shared with the
        // caller's list. A null list throws NullPointerException.
        this.subTopics = Collections.unmodifiableList(new ArrayList<>(subTopics));
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public VapixMessage getMessage() {
        return message;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public List<VapixTopic> getSubTopics() {
        return subTopics;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixTopic that = (VapixTopic) o;

        if (isTopic != that.isTopic) return false;
        // The namespace is compared by identity, not through equals.
        if (namespace != that.namespace) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        // The message may be null; two topics that both lack a message count as equal on this
        // field.
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        // Recurses into each child's equals, so two trees are equal only when every node matches
        // in the same order.
        return !(subTopics != null ? !subTopics.equals(that.subTopics) : that.subTopics != null);

    }

    @Override
    public int hashCode() {
        int result = namespace != null ? namespace.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (isTopic ? 1 : 0);
        // Hashing the child list calls hashCode on every descendant, so a large tree rehashes in
        // full on each call.
        result = 31 * result + (subTopics != null ? subTopics.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the whole subtree, because the message and each child topic are printed through
        // their own toString.
        return "VapixTopic{" +
                "namespace=" + namespace +
                ", name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", message=" + message +
                ", isTopic=" + isTopic +
                ", subTopics=" + subTopics +
                '}';
    }
}
