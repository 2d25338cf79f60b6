# Sample siebenv.sh of a gateway install, for trying the agent (stubs/install); not from a real install.
SIEBEL_ROOT=/opt/sample/gtwysrvr; export SIEBEL_ROOT
SIEBEL_GATEWAY=localhost:2321; export SIEBEL_GATEWAY
