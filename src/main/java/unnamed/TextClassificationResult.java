/*
 * Value object that bundles a text, a selection range packed into a long, the platform
 * TextClassification and an icon list. Equality, hashing and printing cover all four fields.
 * Because the selection is a long, it is compared, hashed and printed through SelectionRange and
 * MessageFormatter helpers instead of as a plain number.
 */
package unnamed;

import android.view.textclassifier.TextClassification;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class TextClassificationResult {
    public final ArrayList icons;
    public final long selection;
    public final TextClassification textClassification;
    public final CharSequence text;

    public TextClassificationResult(CharSequence text, long selection, TextClassification textClassification, ArrayList icons) {
        this.text = text;
        this.selection = selection;
        this.textClassification = textClassification;
        this.icons = icons;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TextClassificationResult) {
                TextClassificationResult textClassificationResult = (TextClassificationResult) obj;
                // text and textClassification are compared through Intrinsics.areEqual, which
                // accepts nulls; icons use ArrayList.equals, so element order matters.
                if (Intrinsics.areEqual(this.text, textClassificationResult.text) && SelectionRange.equal(this.selection, textClassificationResult.selection) && Intrinsics.areEqual(this.textClassification, textClassificationResult.textClassification) && this.icons.equals(textClassificationResult.icons)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int zero = SelectionRange.ZERO;
        // A 31-multiplier chain in the field order text, selection, textClassification, icons; the
        // selection step goes through hashLong, seeded with text's hash times 31.
        return this.icons.hashCode() + ((this.textClassification.hashCode() + MessageFormatter.hashLong(this.selection, this.text.hashCode() * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        String selectionText = SelectionRange.format(this.selection);
        StringBuilder builder = new StringBuilder("TextClassificationResult(text=");
        builder.append((Object) this.text);
        builder.append(", selection=");
        builder.append(selectionText);
        builder.append(", textClassification=");
        builder.append(this.textClassification);
        builder.append(", icons=");
        builder.append(this.icons);
        builder.append(")");
        return builder.toString();
    }
}
