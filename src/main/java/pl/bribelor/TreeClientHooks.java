package pl.bribelor;

/**
 * Efekty klienta padajacego drzewa; wywolywane co tick kopii drzewa po stronie klienta.
 * Serwer i testy uzywaja {@link #NONE}.
 */
public interface TreeClientHooks {

    /** Hooks that do nothing. */
    TreeClientHooks NONE = tree -> { };

    /** Called on every client tick of a falling tree. */
    void tick(FallingTreeEntity tree);
}
