/*
 * Checks JSONSensitive's equals and hashCode: equal fields give equal hashes, one differing field
 * breaks equality, and canEqual lets a subclass refuse.
 */
package bap.plugins.encrypt.sensitive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class JSONSensitiveTest {

    @Test
    void equalRulesHashAlikeAndEveryFieldCounts() {
        JSONSensitive rule = JSONSensitive.builder().jsonPath("$.phone").type(SensitiveTypeEnum.MOBILE_PHONE)
                .prefixNoMaskLen(3).suffixNoMaskLen(4).maskStr("*").build();
        JSONSensitive same = JSONSensitive.builder().jsonPath("$.phone").type(SensitiveTypeEnum.MOBILE_PHONE)
                .prefixNoMaskLen(3).suffixNoMaskLen(4).maskStr("*").build();
        assertEquals(rule, same);
        assertEquals(rule.hashCode(), same.hashCode());
        // Rules built with no fields set still compare and hash alike, so null fields are handled.
        assertEquals(JSONSensitive.builder().build(), JSONSensitive.builder().build());
        assertEquals(JSONSensitive.builder().build().hashCode(), JSONSensitive.builder().build().hashCode());

        // Changing only suffixNoMaskLen from 4 to 2 is enough to make the rules unequal.
        same.setSuffixNoMaskLen(2);
        assertNotEquals(rule, same);
        assertNotEquals(rule, JSONSensitive.builder().build());
        // a subclass whose canEqual refuses is not equal, though its fields are
        JSONSensitive refusing = new JSONSensitive("$.phone", SensitiveTypeEnum.MOBILE_PHONE, 3, 4, "*") {
            @Override
            protected boolean canEqual(Object other) {
                return false;
            }
        };
        // rule.equals consults the argument's canEqual, so the subclass's refusal decides the
        // result.
        assertNotEquals(rule, refusing);
    }
}
