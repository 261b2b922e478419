package member.status;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import model.MemberInfo;

/**
 * The stored membership belongs to one user: another user reads none, the plan's name only counts
 * in the language it was saved in, and a save for a new user drops the previous user's values.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPrefsTest {

    private static final Account ANN = new Account("ann", "com.xiaomi");
    private static final Account BOB = new Account("bob", "com.xiaomi");

    @Test
    public void membershipIsReadOnlyForItsUserAndLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        MemberPrefs.saveMemberInfo(context, ANN.name, new MemberInfo("Premium", "FirstLevel"), Locale.US.toString());

        MemberInfo ann = MemberInfoReader.readMemberInfo(context, ANN);
        assertEquals("Premium", ann.name);
        assertEquals("FirstLevel", ann.level);
        MemberInfo bob = MemberInfoReader.readMemberInfo(context, BOB);
        assertEquals("", bob.name);
        assertEquals("None", bob.level);

        Locale.setDefault(Locale.GERMANY);
        assertEquals("", MemberInfoReader.readMemberInfo(context, ANN).name);
        assertEquals("FirstLevel", MemberInfoReader.readMemberInfo(context, ANN).level);

        MemberPrefs.saveMemberInfo(context, BOB.name, new MemberInfo("", "SecondLevel"), Locale.GERMANY.toString());
        assertEquals("SecondLevel", MemberInfoReader.readMemberInfo(context, BOB).level);
        assertEquals("None", MemberInfoReader.readMemberInfo(context, ANN).level);
        Locale.setDefault(Locale.US);
    }
}
