package VelneRia;

import java.util.ArrayList;

/**
 * The parameters of a command.
 */
class ParameterCollection extends ArrayList<Parameter> {
}
