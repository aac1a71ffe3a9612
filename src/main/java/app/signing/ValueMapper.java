package app.signing;

import app.common.ids.Identifier;

public interface ValueMapper {

    Identifier transform(Identifier input);

}
