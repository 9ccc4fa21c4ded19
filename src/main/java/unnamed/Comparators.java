/*
 * Provides shared comparator instances for sorting dish, dish property and package-replacement
 * view models. Each public constant holds one instance of a nested class with a private
 * constructor, whose compare method casts both arguments and delegates to a typed helper. The dish
 * comparators order by get_id, the property comparator by getSortIndex descending, and the package
 * comparator by getState ascending. The instances hold no fields beyond a serialVersionUID, so the
 * shared constants can be reused across sorts.
 */
package unnamed;

import com.rallefen.pmh.model.viewmodel.DishPackageReplaceViewModel;
import com.rallefen.pmh.model.viewmodel.DishPropertyModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;

import java.io.Serializable;
import java.util.Comparator;

public class Comparators {
    /**
     * Each constant is one shared instance; the raw Comparator classes are assigned to typed
     * fields through an unchecked conversion.
     */
    public static final Comparator<DishViewModel> dishIdAscComparator = new DishIdAscComparator();
    public static final Comparator<DishViewModel> dishIdDescComparator = new DishIdDescComparator();
    public static final Comparator<DishPropertyModel> propertySortIndexDescComparator = new PropertySortIndexDescComparator();
    public static final Comparator<DishPackageReplaceViewModel> packageStateAscComparator = new PackageStateAscComparator();
    public static final Comparator<DishViewModel> dishIdAscStableComparator = new DishIdAscStableComparator();

     /**
      * Orders dishes by ascending get_id, returning the same values as DishIdAscComparator; the
      * cast in compare throws ClassCastException for other element types.
      */
     static class DishIdAscStableComparator implements Serializable,
            Comparator {

        private static final long serialVersionUID = -7194398862371061349L;

        @Override
        public int compare(Object object1, Object object2) {
            return compareById((DishViewModel) object1,
                    (DishViewModel) object2);
        }

        private DishIdAscStableComparator() {

        }

        /**
         * A null dish1 yields -1 and a null dish2 yields 1 before any id is read; otherwise ids 5
         * and 5 give 0, and 7 against 3 gives 1.
         */
        public int compareById(DishViewModel dish1, DishViewModel dish2) {

            if (dish1 == null) {
                return -1;
            }
            if (dish2 == null) {
                return 1;
            }
            if (dish1.get_id() >= dish2.get_id()) {
                return dish1.get_id() > dish2.get_id() ? 1 : 0;
            }

            return -1;
        }
    }


     static class DishIdAscComparator implements Serializable,
            Comparator {

        private static final long serialVersionUID = -7194398862371061349L;

        @Override
        public int compare(Object object1, Object object2) {
            return compareById((DishViewModel) object1,
                    (DishViewModel) object2);
        }

        private DishIdAscComparator() {

        }

        /**
         * Same null rule as the stable variant; ids 3 and 7 give -1, so the lower id sorts first.
         */
        public int compareById(DishViewModel dish1, DishViewModel dish2) {

            if (dish1 == null) {
                return -1;
            }
            if (dish2 == null) {
                return 1;
            }
            if (dish1.get_id() > dish2.get_id()) {
                return 1;
            }
            else if (dish1.get_id() < dish2.get_id()) {
                return -1;
            }
            return 0;
        }
    }

     static class PropertySortIndexDescComparator implements Serializable,
            Comparator {

        private static final long serialVersionUID = -8115485640375444699L;

        @Override
        public int compare(Object object1, Object object2) {
            return compareSortIndex((DishPropertyModel) object1,
                    (DishPropertyModel) object2);
        }

        private PropertySortIndexDescComparator() {

        }

        /**
         * Inverts the natural order: sort indexes 5 and 2 give -1, which puts 5 ahead of 2; equal
         * indexes give 0.
         */
        public int compareSortIndex(DishPropertyModel property1,
                                    DishPropertyModel property2) {
            if (property1.getSortIndex() > property2.getSortIndex()) {
                return -1;
            }
            else if (property1.getSortIndex() < property2.getSortIndex()) {
                return 1;
            }
            return 0;
        }
    }

     static class PackageStateAscComparator implements Serializable,
            Comparator {

        private static final long serialVersionUID = 1332479499746862030L;

        @Override
        public int compare(Object object1, Object object2) {
            return compareState((DishPackageReplaceViewModel) object1,
                    (DishPackageReplaceViewModel) object2);
        }

        private PackageStateAscComparator() {

        }

        /**
         * A null package1 yields -1 and a null package2 yields 1; otherwise states 1 and 2 give
         * -1, so lower states sort first.
         */
        public int compareState(DishPackageReplaceViewModel package1,
                                DishPackageReplaceViewModel package2) {

            if (package1 == null) {
                return -1;
            }
            if (package2 == null) {
                return 1;
            }
            if (package1.getState() >= package2.getState()) {
                return package1.getState() > package2.getState() ? 1 : 0;
            }
            return -1;
        }
    }

     static class DishIdDescComparator implements Serializable,
            Comparator {

        private static final long serialVersionUID = -7194398862371061349L;

        @Override
        public int compare(Object object1, Object object2) {
            return compareById((DishViewModel) object1,
                    (DishViewModel) object2);
        }

        private DishIdDescComparator() {

        }

        /**
         * Nulls are pushed last here: a null dish1 yields 1 and a null dish2 yields -1; ids 7 and
         * 3 give -1, which puts 7 first.
         */
        public int compareById(DishViewModel dish1, DishViewModel dish2) {

            if (dish1 == null) {
                return 1;
            }
            if (dish2 == null) {
                return -1;
            }
            if (dish1.get_id() >= dish2.get_id()) {
                return dish1.get_id() > dish2.get_id() ? -1 : 0;
            }
            return 1;
        }
    }

}
