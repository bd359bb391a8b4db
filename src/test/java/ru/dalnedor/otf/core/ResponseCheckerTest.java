/*
 * Checks ResponseChecker on Robolectric. Rejected responses return false and show a toast only
 * when the flag is true. isDarkColor sorts sample colors into dark and light. ShadowToast records
 * the toasts so the test can count them.
 */
package ru.dalnedor.otf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

import ru.dalnedor.otf.core.model.BaseResponse;

// Правила, на которых стоят загрузки экрана загрузки: какие ответы принимаются, какой цвет темный

@RunWith(RobolectricTestRunner.class)
public class ResponseCheckerTest {

    /**
     * Robolectric's application context, which ResponseChecker uses to show its toasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rejectsHttpErrorsAndServerMessagesShowingThemWhenAsked() {
        // An HTTP 200 response still counts as rejected when its errorMessage is set; the toast
        // shows that message as is.
        BaseResponse rejected = new BaseResponse();
        rejected.errorMessage = "Сервис недоступен";

        assertFalse(ResponseChecker.checkResponse(context, Response.success(rejected), true));
        assertEquals("Сервис недоступен", ShadowToast.getTextOfLatestToast());
        // A 500 response with an empty body is rejected, and the toast names the status code.
        assertFalse(ResponseChecker.checkResponse(context, Response.<BaseResponse>error(500, ResponseBody.create(null, "")), true));
        assertEquals("Ошибка сервера: 500", ShadowToast.getTextOfLatestToast());
        // With the flag false, nothing is shown: three rejections, but only two toasts.
        assertFalse(ResponseChecker.checkResponse(context, Response.success(rejected), false));
        assertEquals(2, ShadowToast.shownToastCount());

        // A fresh BaseResponse with no errorMessage set is accepted, and no toast is added.
        assertTrue(ResponseChecker.checkResponse(context, Response.success(new BaseResponse()), true));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void darkColorsAreToldFromLightOnes() {
        // Dark gray and deep blue count as dark.
        assertTrue(ResponseChecker.isDarkColor(Color.parseColor("#303030")));
        assertTrue(ResponseChecker.isDarkColor(Color.parseColor("#1565C0")));
        // Pale orange and fully saturated yellow both count as light, so saturation alone doesn't
        // make a color dark.
        assertFalse(ResponseChecker.isDarkColor(Color.parseColor("#FFF3E0")));
        assertFalse(ResponseChecker.isDarkColor(Color.YELLOW));
    }
}
