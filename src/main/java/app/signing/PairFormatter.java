package app.signing;

import app.common.ids.Identifier;

public interface PairFormatter {

    String combine(Identifier first, Identifier second);

}
