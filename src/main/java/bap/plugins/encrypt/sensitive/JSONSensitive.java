/*
 * Holds one mutable masking rule: a JSON path, a SensitiveTypeEnum, two int lengths named for the
 * unmasked prefix and suffix, and a mask string. The constructor is package-private, so code
 * outside the package builds rules through builder(). equals, hashCode and toString all cover the
 * same five fields.
 */
package bap.plugins.encrypt.sensitive;

public class JSONSensitive {
    /**
     * Package-private fields, so classes in this package can read and write them without the
     * accessors.
     */
    String jsonPath;
    SensitiveTypeEnum type;
    int prefixNoMaskLen;
    int suffixNoMaskLen;
    String maskStr;

    /**
     * Stores the arguments as given with no checks; null path, type or mask and negative lengths
     * are all accepted.
     */
    JSONSensitive(String jsonPath, SensitiveTypeEnum type, int prefixNoMaskLen, int suffixNoMaskLen, String maskStr) {
        this.jsonPath = jsonPath;
        this.type = type;
        this.prefixNoMaskLen = prefixNoMaskLen;
        this.suffixNoMaskLen = suffixNoMaskLen;
        this.maskStr = maskStr;
    }

    /**
     * Each call returns a fresh builder with every field unset.
     */
    public static JSONSensitiveBuilder builder() {
        return new JSONSensitiveBuilder();
    }

    public String getJsonPath() {
        return this.jsonPath;
    }

    public SensitiveTypeEnum getType() {
        return this.type;
    }

    public int getPrefixNoMaskLen() {
        return this.prefixNoMaskLen;
    }

    public int getSuffixNoMaskLen() {
        return this.suffixNoMaskLen;
    }

    public String getMaskStr() {
        return this.maskStr;
    }

    /**
     * Setters make rules mutable; changing a field of a rule held in a HashSet or used as a
     * HashMap key changes its hash and can make it unfindable.
     */
    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void setType(SensitiveTypeEnum type) {
        this.type = type;
    }

    public void setPrefixNoMaskLen(int prefixNoMaskLen) {
        this.prefixNoMaskLen = prefixNoMaskLen;
    }

    public void setSuffixNoMaskLen(int suffixNoMaskLen) {
        this.suffixNoMaskLen = suffixNoMaskLen;
    }

    public void setMaskStr(String maskStr) {
        this.maskStr = maskStr;
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) return true;
        // instanceof rejects null and unrelated types before the cast.
        if (!(o instanceof JSONSensitive)) return false;
        final JSONSensitive other = (JSONSensitive) o;
        // canEqual lets a subclass that overrides it refuse equality, keeping the check symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$jsonPath = this.getJsonPath();
        final Object other$jsonPath = other.getJsonPath();
        // A null field equals only null; non-null fields compare with equals.
        if (this$jsonPath == null ? other$jsonPath != null : !this$jsonPath.equals(other$jsonPath))
            return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type))
            return false;
        if (this.getPrefixNoMaskLen() != other.getPrefixNoMaskLen()) return false;
        if (this.getSuffixNoMaskLen() != other.getSuffixNoMaskLen()) return false;
        final Object this$maskStr = this.getMaskStr();
        final Object other$maskStr = other.getMaskStr();
        if (this$maskStr == null ? other$maskStr != null : !this$maskStr.equals(other$maskStr))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof JSONSensitive;
    }

    @Override
    public int hashCode() {

        // Each field folds in as result*59 plus its hash, with 43 for null; all-null fields with
        // zero lengths give 102, 6061, 357599, 21098341 and finally 1244802162. Larger values wrap
        // on int overflow.
        final int PRIME = 59;
        int result = 1;
        final Object $jsonPath = this.getJsonPath();
        result = result * PRIME + ($jsonPath == null ? 43 : $jsonPath.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        result = result * PRIME + this.getPrefixNoMaskLen();
        result = result * PRIME + this.getSuffixNoMaskLen();
        final Object $maskStr = this.getMaskStr();
        result = result * PRIME + ($maskStr == null ? 43 : $maskStr.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "JSONSensitive(jsonPath=" + this.getJsonPath() + ", type=" + this.getType() + ", prefixNoMaskLen=" + this.getPrefixNoMaskLen() + ", suffixNoMaskLen=" + this.getSuffixNoMaskLen() + ", maskStr=" + this.getMaskStr() + ")";
    }

    /**
     * Collects values through chained calls; any field not set stays null or 0 in the built rule.
     */
    public static class JSONSensitiveBuilder {
        private String jsonPath;
        private SensitiveTypeEnum type;
        private int prefixNoMaskLen;
        private int suffixNoMaskLen;
        private String maskStr;

        /**
         * Package-private, so builder() is the way to get one from outside the package.
         */
        JSONSensitiveBuilder() {
        }

        public JSONSensitiveBuilder jsonPath(String jsonPath) {
            this.jsonPath = jsonPath;
            return this;
        }

        public JSONSensitiveBuilder type(SensitiveTypeEnum type) {
            this.type = type;
            return this;
        }

        public JSONSensitiveBuilder prefixNoMaskLen(int prefixNoMaskLen) {
            this.prefixNoMaskLen = prefixNoMaskLen;
            return this;
        }

        public JSONSensitiveBuilder suffixNoMaskLen(int suffixNoMaskLen) {
            this.suffixNoMaskLen = suffixNoMaskLen;
            return this;
        }

        public JSONSensitiveBuilder maskStr(String maskStr) {
            this.maskStr = maskStr;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new rule from the builder's current
         * values.
         */
        public JSONSensitive build() {
            return new JSONSensitive(jsonPath, type, prefixNoMaskLen, suffixNoMaskLen, maskStr);
        }

        @Override
        public String toString() {
            return "JSONSensitive.JSONSensitiveBuilder(jsonPath=" + this.jsonPath + ", type=" + this.type + ", prefixNoMaskLen=" + this.prefixNoMaskLen + ", suffixNoMaskLen=" + this.suffixNoMaskLen + ", maskStr=" + this.maskStr + ")";
        }
    }
}
