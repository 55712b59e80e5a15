package jp.brivator.tred;

import static jp.brivator.tred.TredFixture.*;

/**
 * Run in its own JVM by TredTest: starts the program, changes the document, chooses exit and
 * answers the save question with Yes. The program ends the JVM itself; status 3 means it did not.
 */
public class ExitProbe {
    public static void main(String[] args) throws Exception {
        start();
        TEditor1 ed1 = Tred.tred.getEditor1();
        onEdt(() -> {
            ed1.getTextBody().getDocument().insertString(0, "changed\n", null);
            return null;
        });
        click(ed1, "exit");
        System.out.println(text(dialog()));
        press(dialog(), "Yes");
        Thread.sleep(5000);
        System.exit(3);
    }
}
