package com.draratro.csx.meta;

/**
 * The Enum SupplierType.
 * Here is the definition of the HierarchyType
 *
 */
public enum SupplierType {
    /**
     * CSX HierarchyType
     */
    CSX {
        // A root with no attribution text, so every type whose root is CSX throws here too.
        @Override
        public String getDefaultAttribution() {
            throw new UnsupportedOperationException();
        }

        @Override
        public SupplierType parent() {
            return null;
        }
    },

    /**
     * CSX' TV metadata provider HierarchyType
     */
    CSX_TV {
        @Override
        public String getDefaultAttribution() {
            // Resolved through the root, so this throws exactly when the root does.
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return CSX;
        }
    },

    /**
     * Gracenote HierarchyType, the root of the Gracenote TV types.
     */
    GRACENOTE {
        // Root type; every type below it in the tree returns this same text.
        @Override
        public String getDefaultAttribution() {
            return "Portions of the content are copyright (c) of Gracenote or its providers.";
        }

        @Override
        public SupplierType parent() {
            return null;
        }
    },

    /**
     * Gracenote's TV Metadata HierarchyType
     */
    GRACENOTE_TV {
        @Override
        public String getDefaultAttribution() {
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return GRACENOTE;
        }
    },

    /**
     * Gracenote's TV Metadata (APAC) HierarchyType
     */
    GRACENOTE_TV_APAC {
        @Override
        public String getDefaultAttribution() {
            // Goes up two levels, through its parent to the top-level type.
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return GRACENOTE_TV;
        }
    },

    /**
     * Gracenote's TV Metadata (JP) HierarchyType
     */
    GRACENOTE_TV_JP {
        @Override
        public String getDefaultAttribution() {
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return GRACENOTE_TV;
        }
    },

    /**
     * Gracenote's TV Metadata (EU) HierarchyType
     */
    GRACENOTE_TV_EU {
        @Override
        public String getDefaultAttribution() {
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return GRACENOTE_TV;
        }
    },

    /**
     * Gracenote's TV Metadata (SA) HierarchyType
     */
    GRACENOTE_TV_SA {
        @Override
        public String getDefaultAttribution() {
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return GRACENOTE_TV;
        }
    },

    /**
     * Gracenote's TV Metadata (NA) HierarchyType
     */
    GRACENOTE_TV_NA {
        @Override
        public String getDefaultAttribution() {
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return GRACENOTE_TV;
        }
    },

    /**
     * Gracenote's TV Metadata (JP_AND_ROMPASS) HierarchyType
     */
    GRACENOTE_TV_JP_AND_ROMPASS {
        @Override
        public String getDefaultAttribution() {
            return root().getDefaultAttribution();
        }

        @Override
        public SupplierType parent() {
            return GRACENOTE_TV;
        }
    },

    /**
     * Rovi Metadata HierarchyType
     */
    ROVI {
        @Override
        public String getDefaultAttribution() {
            throw new UnsupportedOperationException();
        }

        @Override
        public SupplierType parent() {
            return null;
        }
    },

    /**
     * Axel Springer Media metadta HierarchyType
     */
    AXEL_SPRINGER {
        @Override
        public String getDefaultAttribution() {
            throw new UnsupportedOperationException();
        }

        @Override
        public SupplierType parent() {
            return null;
        }
    },

    /**
     * Video Unlimited Metadata HierarchyType
     */
    VIDEO_UNLIMITED {
        // Top-level type, so the text is held here rather than resolved through root().
        @Override
        public String getDefaultAttribution() {
            return "Portions of the content are copyright (c) of Gracenote or its providers.";
        }

        @Override
        public SupplierType parent() {
            return null;
        }
    },

    /**
     * Netflix Metadata HierarchyType
     */
    NETFLIX {
        @Override
        public String getDefaultAttribution() {
            return "Portions of the content are copyright (c) of Gracenote or its providers.";
        }

        @Override
        public SupplierType parent() {
            return null;
        }
    },

    /**
     * Youtube Metadata HierarchyType
     */
    YOUTUBE {
        @Override
        public String getDefaultAttribution() {
            throw new UnsupportedOperationException();
        }

        @Override
        public SupplierType parent() {
            return null;
        }
    },

    /**
     * Crackle Metadata HierarchyType
     */
    CRACKLE {
        @Override
        public String getDefaultAttribution() {
            throw new UnsupportedOperationException();
        }
        @Override
        public SupplierType parent() {
            return null;
        }
    };

    /**
     * Converting string to SupplierType enum
     *
     * @param str the name of the type, in any case
     * @return SupplierType object correspond to the provided string.
     */
    public static SupplierType fromString(String str) {
        // Case-insensitive through English-locale uppercasing, e.g. "csx_tv" -> CSX_TV. An unknown
        // name throws IllegalArgumentException, and null fails before valueOf is reached.
        return valueOf(StringUtil.toUpperCaseEngCheck(str));
    }

    /**
     * Several types throw UnsupportedOperationException here instead of returning text, so callers
     * must expect it.
     */
    public abstract String getDefaultAttribution();

    /**
     * Parent of this type, or null for a top-level type.
     *
     * @return Parent of HierarchyType
     */
    public abstract SupplierType parent();

    /**
     * Root is the top-level parent of the childhood.
     *
     * @return the root
     */
    public SupplierType root() {
        // Walks up until a type has no parent: CSX_TV -> CSX, and a top-level type returns itself.
        // Parent links must never form a cycle, or this loop never ends.
        SupplierType parent = this;
        while (parent.parent() != null) {
            parent = parent.parent();
        }
        return parent;
    }

}
