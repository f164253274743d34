// Stand-in for Material's checkable group behind a chip group (not the real library): only the
// members this code calls. It keeps the checked chips; with single selection, checking one
// unchecks the others, and with selectionRequired the last checked chip cannot be unchecked.
package app.chips;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ChipSelection {
    public final Set<Chip> checked = new LinkedHashSet<>();
    public boolean singleSelection;
    public boolean selectionRequired;
    public Runnable selectionListener;

    /** Returns true when the chip was not checked before. */
    public boolean check(Chip chip) {
        if (checked.contains(chip)) {
            return false;
        }
        if (singleSelection) {
            for (Chip other : new ArrayList<>(checked)) {
                uncheck(other, false);
                other.setChecked(false);
            }
        }
        checked.add(chip);
        return true;
    }

    /** Returns true when the chip was checked before and may be unchecked. */
    public boolean uncheck(Chip chip, boolean selectionRequired) {
        if (!checked.contains(chip)) {
            return false;
        }
        if (selectionRequired && checked.size() == 1) {
            chip.setChecked(true);
            return false;
        }
        checked.remove(chip);
        return true;
    }

    public void onSelectionChanged() {
        if (selectionListener != null) {
            selectionListener.run();
        }
    }
}
