/*
 * Models a promotion's tap action and chooses its concrete subclass while JSON is parsed. The
 * nested deserializer reads the whole object into a tree and checks its "type" text. It then
 * re-reads the same tree with a separate mapper as ActionTvApp or ActionWeb. An unknown type, a
 * missing or non-text type, a non-object value or any parse exception yields null instead of an
 * error, so holders must null-check before calling isValid.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;

public abstract class Action {
    public String type;

    public abstract boolean isValid();

    public static class Deserializer extends JsonDeserializer<Action> {
        private static final String TAG = "Deserializer";

        /**
         * Plain mapper with no custom Action deserializer, so reading a subclass here does not
         * come back into this method.
         */
        private static final ObjectMapper sObjectMapper = new ObjectMapper();

        @Override
        public Action deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            try {
                TreeNode root = p.getCodec().readTree(p);

                if (!root.isObject()) {
                    return null;
                }

                TreeNode typeNode = root.get("type");
                // A missing key gives null and a numeric or other value gives a non-text node;
                // both fail this check.
                if (!(typeNode instanceof TextNode)) {
                    return null;
                }

                String type = ((TextNode) typeNode).textValue();
                if ("tvApp".equals(type)) {
                    return sObjectMapper.readValue(root.toString(), ActionTvApp.class);
                } else if ("web".equals(type)) {
                    return sObjectMapper.readValue(root.toString(), ActionWeb.class);
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.toString();
                return null;
            }
        }
    }
}
