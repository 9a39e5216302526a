// Stand-in for the MRPG skill tree add-on: only its tweaks config, which says whether its tree changes are on.
package com.mrpgc_skill_tree;

public final class MRPGCSkillTreeAddOn {
    /** Set by whoever starts the host. */
    public static final Config tweaksConfig = new Config();

    public static final class Config {
        public final Tweaks value = new Tweaks();
    }

    public static final class Tweaks {
        /** False (the default): the add-on's tree layout is in use. */
        public boolean disable_mrpgc_skilltree_changes;
    }
}
