/*
 * Checks that every ClientFailure constant has a code from 400 to 499 and a non-empty message, and
 * pins the values of NOT_FOUND and INVALID_TOKEN.
 */
package shz.msg;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ClientFailureTest {
    @Test
    void codesStayInClientRange() {
        for (ClientFailure failure : ClientFailure.values()) {
            assertTrue(failure.code() >= 400 && failure.code() <= 499, failure.name());
            assertFalse(failure.msg().isEmpty(), failure.name());
        }
        ClientFailureMsg notFound = ClientFailure.NOT_FOUND;
        assertEquals(404, notFound.code());
        assertEquals("资源不存在", notFound.msg());
        assertEquals(400, ClientFailure.INVALID_TOKEN.code());
    }
}
