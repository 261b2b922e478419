// Stand-in for the vendor UI library miuix (not served): q_2 is the letter name of AppCompatActivity.
package miuix.appcompat.app;

public class q_2 extends AppCompatActivity {
}
