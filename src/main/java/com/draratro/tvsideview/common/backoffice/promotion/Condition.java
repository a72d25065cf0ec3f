/*
 * Holds a promotion's targeting rules (an install-date cut-off, device expressions and a
 * transferred flag) and tests them against the running device. The nested deserializer builds the
 * object by hand from a JSON object. A key that is present but malformed clears isValid instead of
 * failing the parse. An absent key leaves its field null, so the matching check passes.
 * PromotionBase.isValid reads isValid. The three check methods are then used separately, and each
 * returns true when its field is null.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.draratro.tvsideview.common.backoffice.promotion.converter.SafeDateConverter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class Condition implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = Condition.class.getSimpleName();

    public static class Deserializer extends JsonDeserializer<Condition> {
        private static final String TAG = "Deserializer";

        @Override
        public Condition deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            try {
                TreeNode root = p.getCodec().readTree(p);

                if (!root.isObject()) {
                    return null;
                }

                Condition condition = new Condition();

                // isValid starts true; an explicit boolean here can preset it, and each later
                // malformed key can only turn it false.
                TreeNode isValidNode = root.get("isValid");
                if (isValidNode instanceof BooleanNode) {
                    condition.isValid = ((BooleanNode) isValidNode).booleanValue();
                }

                {
                    TreeNode installDate = root.get("installDate");
                    if (installDate != null) {
                        if (installDate instanceof TextNode) {
                            SafeDateConverter converter = new SafeDateConverter();
                            condition.installDate = converter.convert(((TextNode) installDate).textValue());
                        }
                        // Reached with a null date either when the value is not text or when the
                        // converter produced null, so both cases mark the condition invalid.
                        if (condition.installDate == null) {
                            condition.isValid = false;
                        }
                    }
                }

                {
                    TreeNode device = root.get("device");
                    if (device != null) {
                        ArrayList<String> array = new ArrayList<>();
                        if (device instanceof ArrayNode) {
                            for (JsonNode node : (ArrayNode) device) {
                                if (node instanceof TextNode) {
                                    String item = ((TextNode) node).textValue();
                                    array.add(item);
                                } else {
                                    // A single non-text element discards the whole list, e.g.
                                    // ["a:1", 5] becomes empty and therefore invalid, rather than
                                    // keeping the good entries.
                                    array.clear();
                                    break;
                                }
                            }
                        }
                        if (array.isEmpty()) {
                            condition.isValid = false;
                        }
                        // Stored even when invalid; an empty array makes checkDevice return false
                        // because its loop has nothing to match.
                        condition.device = array.toArray(new String[0]);
                    }
                }

                {
                TreeNode transferred = root.get("transferred");
                if (transferred != null) {
                    if (transferred instanceof BooleanNode) {
                        condition.transferred = ((BooleanNode) transferred).booleanValue();
                    } else {
                        // Any non-boolean "transferred" value, including a string "true",
                        // invalidates the condition.
                        condition.isValid = false;
                    }
                }
                }

                return condition;
            } catch (Exception e) {
                e.toString();
                return null;
            }
        }
    }

    public boolean isValid = true;
    public Date installDate;
    /**
     * Each entry is one alternative expression: entries combine as OR, and "&"-separated terms
     * inside an entry combine as AND.
     */
    public String[] device;

    /**
     * Returns true as soon as one expression has every term matched by some string in modelSet. A
     * term "name" becomes the regex ^name: and a term "name:m1,m2" becomes ^name:(m1|m2)$,
     * searched in each model string. Example: "cam:ILCE-9,ILCE-99&tv" against {"cam:ILCE-9",
     * "tv:X"} gives ^cam:(ILCE-9|ILCE-99)$, which matches the first string, and ^tv:, which
     * matches the second, so the result is true.
     */
    public boolean checkDevice(final Set<String> modelSet) {
        if (device == null) {
            return true;
        }

        conditions:
        for (String expression : device) {
            String.format("START condition \"%s\"", expression);
            for (String value : expression.split("&")) {
                String[] term = value.split(":");
                // split drops trailing empty pieces, so ":" and "::" give zero parts, while
                // "a:b:c" gives three. Either case ends the whole check with false without trying
                // later expressions.
                if ((term.length == 0) || (term.length > 2)) {
                    // case: "&$"
                    // case: "&"
                    // case: "$"
                    // case: ":"
                    // case: "::"
                    return false;
                }
                String name = term[0];
                String modelNumer = (term.length == 1)
                        ? null
                        : term[1].replace(",", "|"); // "," は OR 結合
                String numberTerm = (modelNumer != null)
                        ? String.format("(%s)$", modelNumer) // "ILCE-9|ILCE-99" -> "(ILCE-9|ILCE-99)$"
                        : "";
                // name and the models are inserted into the regex as given, so characters such as
                // "." keep their regex meaning. The ":" after the name stops "cam" from matching
                // "camera:x".
                Pattern pattern = Pattern.compile(String.format("^%s:%s", name, numberTerm));
                String.format("START search %s", pattern.pattern());
                if (modelSet.stream()
                    .noneMatch(new Predicate<String>() {
                        @Override
                        public boolean test(String model) {
                            boolean matched = pattern.matcher(model).find();
                            String.format("- %s -> %s", model, matched);
                            return matched;
                        }
                    })
                ) {
                    String.format("NG search %s %s", name, modelNumer);
                    String.format("NG condition \"%s\"", expression);
                    // One unmatched term abandons this expression and moves on to the next. Only
                    // when every term matched does control fall through to return true.
                    continue conditions;
                } else {
                    String.format("OK search %s %s", name, modelNumer);
                }
            }
            String.format("OK condition \"%s\"", expression);
            return true;
        }

        // No expression matched, which includes an empty device array.
        return false;
    }

    /**
     * 失敗: false
     * 成功: true
     */
    public boolean checkInstallDate(long firstInstallTime) {
        if (installDate == null) {
            return true;
        }
        // A firstInstallTime of 0 is treated as unknown and passes.
        if (firstInstallTime == 0) {
            return true;
        }
        // Passes when the app was first installed at or before the cut-off. For example,
        // installDate at 1000 ms and firstInstallTime at 900 ms gives true, and at 1100 ms gives
        // false.
        boolean result = (installDate.getTime() >= firstInstallTime);
        String.format("checkInstallDate() -> %s (installDate=%s, firstInstallTime=%s)", result,
                installDate, new Date(firstInstallTime));
        return result;
    }

    /**
     * Boxed so that null can mean no requirement; the deserializer only ever stores a parsed
     * boolean here.
     */
    public Boolean transferred;

    public boolean checkTransferred(final boolean hasTelvaLinRecord) {
        if (transferred == null) {
            return true;
        }

        // Unboxes transferred: true requires a record to exist and false requires that none
        // exists.
        boolean result = (transferred == hasTelvaLinRecord);
        String.format("checkTransferred() -> %s (hasTelvaLinRecord=%s)", result, hasTelvaLinRecord);
        return result;
    }
}
